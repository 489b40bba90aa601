package ad.display

/**
 * Contract for device signals. The Android implementation returns 1 or 0 for yes/no checks, -1
 * when a value cannot be read, and storage sizes in megabytes.
 */
interface DeviceInfo {
    val ppi: Int
    val osVersion: String
    val model: String
    val manufacturer: String?

    fun getBatteryLevel(): Int
    fun isAirplaneModeOn(): Int
    fun getFreeStorageMb(): Int
    fun isHeadsetConnected(): Int
    fun getLocale(): String
    fun getOrientation(): String
    fun isDarkMode(): Int
    fun isBatterySaverEnabled(): Int
    fun isSoundEnabled(): Int
    fun getKeyboardLanguages(): List<String>
    fun isCharging(): Int
    fun getTotalStorageMb(): Int
    fun isDoNotDisturbEnabled(): Int
    fun isCracked(): Int
    fun isEmulator(): Int
    fun getBluetoothStatus(): Int
    fun getWalkingStatus(): Int
}
