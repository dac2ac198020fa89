/*
 * Singleton Observable that stores the latest message and pushes each new one to its observers.
 */
package com.teltario.mbsw.vivowatch_2.utils

import java.util.Observable

object ToastMessageOberverable : Observable() {

    private var msg = ""

    fun getMessage(): String{
        return msg
    }

    fun setMessage(message: String){
        // Without setChanged first, notifyObservers would skip every observer.
        setChanged()
        msg = message
        notifyObservers(message)
    }

}
