package mahi.mvmaster.videostatus.jzvd

typealias Jzvd = cn.jzvd.Jzvd
