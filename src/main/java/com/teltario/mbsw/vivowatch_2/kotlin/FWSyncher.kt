package com.teltario.mbsw.vivowatch_2.kotlin

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.model.DeviceModel

/**
 * A lambda, so each call reads the currently paired model instead of fixing the URL once.
 */
val FW_PREFIX_URL: () -> String = {
    UserConfigs.getInstance().let {
        if (it.pairedWatchModelId == DeviceModel.VIVOWATCH_SP.model) "https://firmware.example/VivoWatchSP/fw/"
        else "https://firmware.example/Violet/fw/"
    }
}
