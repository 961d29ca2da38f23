// Stand-in for the bravobit FFmpeg-Android library (nl.bravobit.ffmpeg): the CPU family of the
// device, from its preferred ABI.
package nl.bravobit.ffmpeg

import android.os.Build

object CpuArchHelper {
    fun getCpuArch(): CpuArch {
        val abi = Build.SUPPORTED_ABIS[0]
        return when {
            abi.startsWith("x86") -> CpuArch.x86
            // A plain armeabi device also gives ARMv7 here, while the library gives NONE.
            abi.startsWith("arm") -> CpuArch.ARMv7
            else -> CpuArch.NONE
        }
    }
}
