package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

/**
 * watch02 手錶命令執行後的具體回傳結果
 */
data class CommandResult(val id: CommandMessage.ActionId, val content: Any?)
