package mahi.mvmaster.videostatus.galleryimage

/**
 * One image folder of the device: its name and the paths of its images.
 */
class Model_images(var str_folder: String, var al_imagepath: ArrayList<String>?)
