/*
 * Builds a face's image and file URLs from the server model's prefixes and its id, and rebuilds
 * both whenever id is reassigned.
 */
package com.teltario.mbsw.vivowatch_2.model

class AsusFace(val _id:String?="") {

    var id:String = _id!!
        set(value) {
            field = value
            imgUrl = AsusFaceServerModel.imgPrefix+"/"+id+".png"
            vfwUrl = AsusFaceServerModel.filePrefix+"/"+id+".vfw"
        }

    var imgUrl = AsusFaceServerModel.imgPrefix+"/"+id+".png"
    var vfwUrl = AsusFaceServerModel.filePrefix+"/"+id+".vfw"
}
