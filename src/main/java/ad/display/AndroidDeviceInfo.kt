/*
 * Reads device and environment signals from Android system services, settings and resources to
 * fulfil the DeviceInfo contract. ppi, osVersion, model and manufacturer are captured once at
 * construction. Every method queries the system again on each call, so results can change between
 * calls. Yes/no methods that query the system return 1 or 0, and -1 when the query throws. String
 * methods fall back to an empty string, and the keyboard list falls back to an empty list.
 */
package ad.display

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

class AndroidDeviceInfo(
    private val context: Context
) : DeviceInfo {

    /**
     * Screen density in dots per inch, read once when the object is created.
     */
    override val ppi: Int = context.resources.displayMetrics.densityDpi
    /**
     * The API level as a string, for example "33", rather than the release name.
     */
    override val osVersion: String = Build.VERSION.SDK_INT.toString()
    override val model: String = Build.MODEL
    override val manufacturer: String? = Build.MANUFACTURER

    /**
     * Returns the remaining battery percentage from the capacity property, or -1 if the service
     * lookup, cast or read throws.
     */
    override fun getBatteryLevel(): Int {
        return try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (_: Exception) {
            -1
        }
    }

    override fun isAirplaneModeOn(): Int {
        return try {
            // Reads the airplane-mode setting with a default of 0, so a missing setting reads as
            // off. Any nonzero value maps to 1.
            val value = Settings.System.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON,
                0
            )
            if (value != 0) 1 else 0
        } catch (_: Exception) {
            -1
        }
    }

    override fun getFreeStorageMb(): Int {
        return try {
            // Measures the data partition as available blocks times block size, divided by
            // 1024*1024 and truncated. Example: 3,000,000 blocks of 4096 bytes is 12,288,000,000
            // bytes, which gives 11718 MB.
            val stat = StatFs(Environment.getDataDirectory().path)
            val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
            (availableBytes / (1024 * 1024)).toInt()
        } catch (_: Exception) {
            -1
        }
    }

    override fun isHeadsetConnected(): Int {
        return try {
            // A null AudioManager yields 0 rather than -1.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                ?: return 0
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            // Only wired headsets, wired headphones and the two Bluetooth audio types count; other
            // outputs such as the built-in speaker do not.
            devices.any {
                it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            }.let { if (it) 1 else 0 }
        } catch (_: Exception) {
            -1
        }
    }

    override fun getLocale(): String {
        return try {
            // Takes the first locale of the current configuration, and a null locale becomes an
            // empty string.
            val locale = context.resources.configuration.locales[0]
            locale?.toString().orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    override fun getOrientation(): String {
        return try {
            val config = context.resources.configuration
            // Any orientation other than landscape, including undefined, reports "portrait".
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "landscape"
            } else {
                "portrait"
            }
        } catch (_: Exception) {
            ""
        }
    }

    override fun isDarkMode(): Int {
        return try {
            // Masks uiMode down to its night bits. An undefined night mode is reported as 0, not
            // -1.
            val nightMode = context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            when (nightMode) {
                Configuration.UI_MODE_NIGHT_YES -> 1
                Configuration.UI_MODE_NIGHT_NO -> 0
                else -> 0
            }
        } catch (_: Exception) {
            -1
        }
    }

    override fun isBatterySaverEnabled(): Int {
        return try {
            // Reports power-save mode. A failed service cast throws into the catch and gives -1.
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            (if (pm.isPowerSaveMode) 1 else 0)
        } catch (_: Exception) {
            -1
        }
    }

    override fun isSoundEnabled(): Int {
        return try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return 0
            // Only the normal ringer mode counts as sound on; vibrate and silent give 0.
            if (am.ringerMode == AudioManager.RINGER_MODE_NORMAL) 1 else 0
        } catch (_: Exception) {
            -1
        }
    }

    override fun getKeyboardLanguages(): List<String> {
        return try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                ?: return emptyList()

            // Uses only the current input method subtype, so the list holds at most one locale
            // tag. A null or empty tag gives an empty list.
            val subtype = imm.currentInputMethodSubtype
            val tag = subtype?.locale
            if (tag.isNullOrEmpty()) {
                emptyList()
            } else {
                listOf(tag)
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    override fun isCharging(): Int {
        return try {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Passing a null receiver for the sticky battery intent returns its last broadcast
            // without subscribing. If no intent comes back, plugged is null and the method reports
            // 0.
            val batteryStatus = context.registerReceiver(null, intentFilter)
            val plugged = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)

            when (plugged) {
                // AC, USB and wireless power count as charging. Any other plug value, including
                // the -1 default, gives 0.
                BatteryManager.BATTERY_PLUGGED_AC,
                BatteryManager.BATTERY_PLUGGED_USB,
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> 1
                else -> 0
            }
        } catch (_: Exception) {
            -1
        }
    }

    override fun getTotalStorageMb(): Int {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            // Uses the same arithmetic as getFreeStorageMb, but over the total block count instead
            // of the available blocks.
            val totalBytes = stat.blockCountLong * stat.blockSizeLong
            (totalBytes / (1024 * 1024)).toInt()
        } catch (_: Exception) {
            -1
        }
    }

    override fun isDoNotDisturbEnabled(): Int {
        return try {
            // Reads the global zen_mode setting with no default, so a missing setting throws and
            // gives -1. Any nonzero mode reports 1.
            val mode = Settings.Global.getInt(
                context.contentResolver,
                "zen_mode"
            )
            if (mode == 0) 0 else 1
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Fixed at 0; no check is made.
     */
    override fun isCracked(): Int = 0

    /**
     * Fixed at 0; no check is made.
     */
    override fun isEmulator(): Int = 0

    override fun getBluetoothStatus(): Int {
        return try {
            val bm = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            // No adapter counts as off; a missing permission counts as unknown.
            if (bm?.adapter?.isEnabled == true) 1 else 0
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Unknown: telling walking apart needs the activity-recognition permission, which the SDK
     * does not ask for.
     */
    override fun getWalkingStatus(): Int = -1
}
