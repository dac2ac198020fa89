/*
 * Describes a type-0 watch face as JSON: a list of Ptt, Bpm, O2, Step and Alarm components, each
 * with an enable flag and text and icon positions. The Builder either lays that JSON out from four
 * enable flags or takes type and JSON from a SurfaceEntity, then the private constructor copies
 * them into the base fields. setCoordinateValue parses the JSON again and writes each component's
 * y values as two-byte entries at fixed offsets of a caller's buffer. setTemplate parses the same
 * JSON to show or hide matching ImageViews in a layout.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrGone
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Queue

class WatchFaceV0 private constructor(builder: Builder): WatchFace() {
    private val TAG = Tag.HEADER + WatchFaceV0::class.java.simpleName
    companion object {
        /**
         * Shows or hides each component's view by its enable flag; Alarm has no view, and unknown
         * types are only logged and skipped. The parent must hold the iv_ptt, iv_bpm, iv_o2 and
         * iv_step views.
         */
        fun setTemplate(parent: View, state: String) {
            val states = Gson().fromJson(state, TemplateState::class.java)
            val components = states.components
            for (i in components) {
                val type = i.type
                // Matching is an exact, case-sensitive comparison with the Type constant names, so
                // JSON types must be spelled "Ptt", "Bpm", "O2", "Step" or "Alarm".
                if (type == Type.Ptt.name) {
                    val pttView = parent.findViewById<ImageView>(R.id.iv_ptt)
                    pttView.setVisibleOrGone(i.enable)
                } else if (type == Type.Bpm.name) {
                    val heartRateView = parent.findViewById<ImageView>(R.id.iv_bpm)
                    heartRateView.setVisibleOrGone(i.enable)
                } else if (type == Type.O2.name) {
                    val oxygenView = parent.findViewById<ImageView>(R.id.iv_o2)
                    oxygenView.setVisibleOrGone(i.enable)
                } else if (type == Type.Step.name) {
                    val stepView = parent.findViewById<ImageView>(R.id.iv_step)
                    stepView.setVisibleOrGone(i.enable)
                } else if (type == Type.Alarm.name) {
                    // Alarm has no view to toggle
                } else {
                    Log.e("HC_WatchFaceV0", "Unknown template type:${i.type}")
                }
            }
        }
    }

    /**
     * Fills the base class's lateinit fields from the builder, which build or buildByEntity must
     * have set first; the background and bin names are fixed whatever the type or entity.
     */
    init {
        templateType = builder.type
        backgroundFile = BACKGROUND.NET_BOTTOM.file
        binFile = Bin.TEMPLATE_00.file
        templateJson = builder.templateJson
    }

    /**
     * Only the y of each position is written, at the upper_byte offset, filling that byte and the
     * next; x is never used. For example, Ptt in the first left row has icon y 0xC5, so 0x00 0xC5
     * goes to 0x3302A and 0x3302B. The buffer must hold at least 0x3302C bytes, and disabled
     * components write 0xFF 0xFF.
     */
    override fun setCoordinateValue(surfaceBuffer: ByteBuffer) {
        Log.d(TAG, "templateJson: $templateJson, templateType:$templateType")
        val states = Gson().fromJson(templateJson, TemplateState::class.java)
        val components = states.components
        for (i in components) {
            val type = i.type
            if (type == Type.Ptt.name) {
                setCoordinateValue(surfaceBuffer, Offset.PTT_icon.upper_byte, i.positionIcon.y, null)
                setCoordinateValue(surfaceBuffer, Offset.PTT_text.upper_byte, i.positionText.y, null)
                // Logging calls array(), so the buffer must be backed by a writable array.
                Log.d(TAG, "Ptt position: ${String.format("%02x", surfaceBuffer.array()[Offset.PTT_icon.upper_byte])} ${String.format("%02x", surfaceBuffer.array()[Offset.PTT_text.lower_byte])}")
            } else if (type == Type.Bpm.name) {
                setCoordinateValue(surfaceBuffer, Offset.HR_icon.upper_byte, i.positionIcon.y, null)
                setCoordinateValue(surfaceBuffer, Offset.HR_text.upper_byte, i.positionText.y, null)
            } else if (type == Type.O2.name) {
                setCoordinateValue(surfaceBuffer, Offset.SpO2_icon.upper_byte, i.positionIcon.y, null)
                setCoordinateValue(surfaceBuffer, Offset.SpO2_text.upper_byte, i.positionText.y, null)
            } else if (type == Type.Step.name) {
                setCoordinateValue(surfaceBuffer, Offset.Steps_icon.upper_byte, i.positionIcon.y, null)
                setCoordinateValue(surfaceBuffer, Offset.Steps_text.upper_byte, i.positionText.y, null)
            } else if (type == Type.Alarm.name) {
                // Alarm puts its text y at the icon offset; buildTemplate00 makes that R_2.ICON's
                // 0xE9 when Step is enabled and R_1.TEXT's 0xC0 otherwise.
                setCoordinateValue(surfaceBuffer, Offset.Alarm_icon.upper_byte, i.positionText.y, null)
            }
        }
    }

    enum class BACKGROUND(val file: String) {
        NET_BOTTOM("Net_Bottom.png")
    }

    enum class Bin(val file: String) {
        TEMPLATE_00("TEMPLATE_00")
    }

    /**
     * Each constant names two adjacent byte addresses; writes use only upper_byte and fill the
     * next byte too, so lower_byte must equal upper_byte + 1.
     */
    enum class Offset (val upper_byte: Int, val lower_byte: Int) {
        //Address
        Steps_text(0x30D04, 0x30D05),
        HR_text(0x30D0C, 0x30D0D),
        SpO2_text(0x30D14, 0x30D15),
        PTT_text(0x30D1C, 0x30D1D),
        //Address
        Steps_icon(0x3301E, 0x3301F),
        HR_icon(0x33022, 0x33023),
        SpO2_icon(0x33026, 0x33027),
        PTT_icon(0x3302A, 0x3302B),
        //Address
        Alarm_icon(0x30CEA, 0x30CEB),
    }

    enum class Type {
        Ptt,
        Bpm,
        O2,
        Step,
        Alarm
    }

    /**
     * Left rows L_1 to L_3 step down by 0x26 in y (0xC0, 0xE6, 0x10C for text); R_1 and R_2 are
     * the two right-hand slots, and R_2 has only an icon slot.
     */
    enum class L_1(val x: Int, val y: Int) { TEXT(0x71, 0xC0), ICON(0x78, 0xC5) }
    enum class L_2(val x: Int, val y: Int) { TEXT(0x71, 0xE6), ICON(0x78, 0xEB) }
    enum class L_3(val x: Int, val y: Int) { TEXT(0x71, 0x010C), ICON(0x78, 0x0111) }
    enum class R_1(val x: Int, val y: Int) { TEXT(0xD1, 0xC0), ICON(0xB2, 0xC1) }
    enum class R_2(val x: Int, val y: Int) { ICON(0xB2, 0xE9) }
    /**
     * 0xFFFF marks a hidden element; as a short it is -1, written as 0xFF 0xFF.
     */
    enum class HIDE(val x: Int, val y: Int) { NONE(0xFFFF, 0xFFFF) }

    //JSON format
    class TemplateState(@SerializedName("template_state") val components:Array<Component>)
    /**
     * One entry of "template_state", e.g.
     * {"type":"Bpm","enable":true,"position_text":{"x":113,"y":192},"position_icon":{"x":120,"y":197}}.
     */
    class Component(
        @SerializedName("type") val type: String,
        @SerializedName("enable") var enable: Boolean,
        @SerializedName("position_text") var positionText: Position,
        @SerializedName("position_icon") var positionIcon: Position
    )
    class Position(
        @SerializedName("x") val x: Int,
        @SerializedName("y") val y: Int
    )

    /**
     * type and templateJson are lateinit and set only by build or buildByEntity just before the
     * constructor reads them; reusing a Builder overwrites them.
     */
    class Builder {
        private val TAG = Tag.HEADER + "WatchFace.Builder"
        lateinit var type: String
        lateinit var templateJson: String
        /**
         * Index i holds row i+1; with three entries there is one row for each of Ptt, Bpm and O2,
         * so the layout index never passes 2.
         */
        private val leftLayoutText = arrayOf(Position(L_1.TEXT.x, L_1.TEXT.y),
            Position(L_2.TEXT.x, L_2.TEXT.y),Position(L_3.TEXT.x, L_3.TEXT.y))
        private val leftLayoutIcon = arrayOf(Position(L_1.ICON.x, L_1.ICON.y),
            Position(L_2.ICON.x, L_2.ICON.y), Position(L_3.ICON.x, L_3.ICON.y))

        /**
         * Always produces type "0" with a freshly laid-out template.
         */
        fun build(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean): WatchFaceV0 {
            type = TYPE.T_0.value
            templateJson = Gson().toJson(buildTemplate00(enablePtt, enableBpm, enableO2, enableStep))
            return WatchFaceV0(this)
        }

        /**
         * Reuses the stored type and JSON string unchanged, without parsing or checking them here.
         */
        fun buildByEntity(entity: SurfaceEntity): WatchFaceV0 {
            type = entity.type
            templateJson = entity.templateState
            return WatchFaceV0(this)
        }

        /**
         * Every component starts disabled at 0xFFFF for both coordinates except Alarm, which is
         * always enabled and always placed on the right.
         */
        private fun buildTemplate00(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean): TemplateState {
            val ptt = Component(Type.Ptt.name, false, Position(HIDE.NONE.x, HIDE.NONE.x), Position(HIDE.NONE.x, HIDE.NONE.x))
            val bpm = Component(Type.Bpm.name, false, Position(HIDE.NONE.x, HIDE.NONE.x), Position(HIDE.NONE.x, HIDE.NONE.x))
            val o2 = Component(Type.O2.name, false, Position(HIDE.NONE.x, HIDE.NONE.x), Position(HIDE.NONE.x, HIDE.NONE.x))
            val step = Component(Type.Step.name, false, Position(HIDE.NONE.x, HIDE.NONE.x), Position(HIDE.NONE.x, HIDE.NONE.x))
            val alarm = Component(Type.Alarm.name, true, Position(HIDE.NONE.x, HIDE.NONE.x), Position(HIDE.NONE.x, HIDE.NONE.x))
            // Enabled left components take rows top-down in the order Ptt, Bpm, O2; e.g. with only
            // Bpm and O2 enabled, Bpm gets L_1 (text y 0xC0, icon y 0xC5), O2 gets L_2 (0xE6,
            // 0xEB) and Ptt stays hidden.
            val leftList: Queue<Component> = ArrayDeque()    //Left
            if (enablePtt) { leftList.add(ptt) }
            if (enableBpm) { leftList.add(bpm) }
            if (enableO2) { leftList.add(o2) }
            var layoutIdx = 0
            for (i in leftList) {
                i.enable = true
                i.positionIcon = leftLayoutIcon[layoutIdx]
                i.positionText = leftLayoutText[layoutIdx]
                layoutIdx++
            }
            // Step takes R_1 and pushes Alarm down to R_2, using R_2.ICON for both Alarm positions
            // since R_2 has no text slot; without Step, Alarm takes R_1.
            if (enableStep) {
                step.enable = true
                step.positionIcon = Position(R_1.ICON.x, R_1.ICON.y)
                step.positionText = Position(R_1.TEXT.x, R_1.TEXT.y)
                alarm.positionIcon = Position(R_2.ICON.x, R_2.ICON.y)
                alarm.positionText = Position(R_2.ICON.x, R_2.ICON.y)
            } else {
                alarm.positionIcon = Position(R_1.ICON.x, R_1.ICON.y)
                alarm.positionText = Position(R_1.TEXT.x, R_1.TEXT.y)
            }
            Log.d(TAG, "ptt:${ptt.positionText.y}")
            Log.d(TAG, "bpm:${bpm.positionText.y}")
            Log.d(TAG, "bpm:${o2.positionText.y}")
            // The array order is fixed and disabled components are kept, so setCoordinateValue
            // writes 0xFFFF for them and setTemplate hides their views.
            return TemplateState(arrayOf(ptt,bpm,o2,step,alarm))
        }
    }
}
