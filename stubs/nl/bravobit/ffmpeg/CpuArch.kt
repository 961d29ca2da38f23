// Stand-in for the bravobit FFmpeg-Android library (nl.bravobit.ffmpeg), which no registry serves:
// the CPU families it has an ffmpeg binary for.
package nl.bravobit.ffmpeg

enum class CpuArch {
    x86, ARMv7, NONE
}
