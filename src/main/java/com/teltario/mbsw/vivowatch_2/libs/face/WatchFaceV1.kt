/*
 * Builds watch-face configurations for three template layouts and writes each component's
 * coordinate into a caller's byte buffer at fixed offsets. The Builder decides which Ptt, Bpm, O2,
 * Step and Alarm components are enabled and where they sit, then serializes them as JSON. It can
 * also take the type and JSON from a stored entity, and hands both to the private constructor,
 * which picks the mask picture and bin name for the layout. setCoordinateValue parses that JSON
 * again to fill the buffer. setTemplate uses the same JSON format to show or hide preview views.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

import android.util.Log
import android.view.View
import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.libs.extensions.setVisibleOrGone
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.nio.ByteBuffer
import java.util.ArrayDeque

/**
 * Only created through Builder; templateJson is the single source of component state that
 * setCoordinateValue reads back later.
 */
class WatchFaceV1 private constructor(builder: Builder) : WatchFace() {

    private val TAG = Tag.HEADER + WatchFaceV1::class.java.simpleName

    /**
     * A type other than the three T_1_x values leaves backgroundFile and binFile as the base class
     * set them, while templateType and templateJson are still copied.
     */
    init {
        templateType = builder.type
        if (templateType == TYPE.T_1_1.value) {
            backgroundFile = BACKGROUND.Wf01Mask.file
            binFile = Bin.CustomizedWf01.file

        } else if (templateType == TYPE.T_1_2.value) {
            backgroundFile = BACKGROUND.Wf02Mask.file
            binFile = Bin.CustomizedWf02.file

        } else if (templateType == TYPE.T_1_3.value) {
            backgroundFile = BACKGROUND.Wf03Mask.file
            binFile = Bin.CustomizedWf03.file

        }
        templateJson = builder.templateJson

    }

    /**
     * Constants are compared by name against Component.type strings, so renaming one stops stored
     * JSON from matching.
     */
    enum class Type {
        Ptt, Bpm, O2, Step, Alarm
    }

    /**
     * Absolute indexes into the buffer's backing array for the third layout; setCoordinateValue
     * passes upper_byte to the writer and logs only that byte.
     */
    enum class Offset_T3(val upper_byte: Int, val lower_byte: Int) {
        Steps(200980, 200981),
        Bpm(200988, 200989),
        O2(200994, 200995),
        PTT(201004, 201005)
    }

    /**
     * Each pair is two adjacent indexes; setCoordinateValue passes upper_byte to the writer and
     * logs both bytes afterwards. Alarm exists only in this table, so only the first two layouts
     * place it.
     */
    enum class Offset_T1_T2(val upper_byte: Int, val lower_byte: Int) {
        Steps(202300, 202301),
        Bpm(202308, 202309),
        O2(202316, 202317),
        PTT(202324, 202325),
        Alarm(202274, 202275);
    }


    /**
     * Gson maps the JSON key template_state to this array; the Builder writes every component,
     * enabled or not, in a fixed order.
     */
    class Template(@SerializedName("template_state") val components: Array<Component>)

    /**
     * A component the Builder doesn't place keeps enable false and position (65535, 65535), and
     * that position is still serialized and later handed to the buffer writer. option is a signed
     * byte, so values above 127 appear negative in the JSON.
     */
    class Component(@SerializedName("type") val type: String,
                    @SerializedName("option")
                var option: Byte,
                @SerializedName("enable")
                var enable: Boolean = false,
                @SerializedName("position")
                var position: Position? = Position(65535, 65535),
                    ) {}

    class Position(@SerializedName("x") val x: Int,
                   @SerializedName("y") val y: Int) {}


    companion object {

        /**
         * Parses JSON in the templateJson format and toggles the four preview views under parent
         * by each component's enable flag. Alarm has no view and is ignored; any other type name
         * is logged and skipped.
         */
        fun setTemplate(parent: View, state: String) {
            val template = Gson().fromJson<Template>(state, Template::class.java)

            for (c: Component in template.components) {
                when (c.type) {
                    Type.Ptt.name -> {
                        val view = parent.findViewById<View>(R.id.iv_ptt)
                        view.setVisibleOrGone(c.enable)
                    }

                    Type.Bpm.name -> {
                        val view = parent.findViewById<View>(R.id.iv_bpm)
                        view.setVisibleOrGone(c.enable)
                    }

                    Type.O2.name -> {
                        val view = parent.findViewById<View>(R.id.iv_o2)
                        view.setVisibleOrGone(c.enable)
                    }

                    Type.Step.name -> {
                        val view = parent.findViewById<View>(R.id.iv_step)
                        view.setVisibleOrGone(c.enable)
                    }

                    Type.Alarm.name -> {
                    }

                    else -> Log.e("HC_WatchFaceV1", "Unknown template type:" + c.type)
                }
            }
        }
    }

    /**
     * Every component in the template is written, enabled or not, so disabled ones pass their
     * default position. The first two layouts pass y for each component and include Alarm. Every
     * other templateType, including an entity type matching none, falls to the Offset_T3 branch,
     * where Alarm has no case. Example: build_1(false, true, false, false) puts Bpm at (169,192),
     * so y 192 goes with offset 202308, while Ptt still passes 65535 with offset 202324.
     */
    override fun setCoordinateValue(data: ByteBuffer) {
        Log.d(TAG, "templateJson: $templateJson, templateType:$templateType")

        val template = Gson().fromJson<Template>(templateJson, Template::class.java)
        if (TYPE.T_1_1.value == templateType || TYPE.T_1_2.value == templateType) {

            for (c: Component in template.components) {
                when(c.type){
                    Type.Ptt.name -> {
                        // position!! throws when a parsed component's position is null, for
                        // example JSON whose component omits position.
                        setCoordinateValue(data,
                            Offset_T1_T2.PTT.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Ptt position: ${String.format("%02X", data.array()[Offset_T1_T2.PTT.upper_byte])} ${String.format("%02X", data.array()[Offset_T1_T2.PTT.lower_byte])}")
                    }

                    Type.Bpm.name -> {
                        setCoordinateValue(data,
                            Offset_T1_T2.Bpm.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Bpm position: ${String.format("%02X", data.array()[Offset_T1_T2.Bpm.upper_byte])} ${String.format("%02X", data.array()[Offset_T1_T2.Bpm.lower_byte])} ")
                    }

                    Type.O2.name -> {
                        setCoordinateValue(data,
                            Offset_T1_T2.O2.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "O2 position: ${String.format("%02X", data.array()[Offset_T1_T2.O2.upper_byte])} ${String.format("%02X", data.array()[Offset_T1_T2.O2.lower_byte])} ")
                    }

                    Type.Step.name -> {
                        setCoordinateValue(data,
                            Offset_T1_T2.Steps.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Step position: ${String.format("%02X", data.array()[Offset_T1_T2.Steps.upper_byte])} ${String.format("%02X", data.array()[Offset_T1_T2.Steps.lower_byte])} ")
                    }

                    Type.Alarm.name -> {
                        setCoordinateValue(data,
                            Offset_T1_T2.Alarm.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Alarm position: ${String.format("%02X", data.array()[Offset_T1_T2.Alarm.upper_byte])} ${String.format("%02X", data.array()[Offset_T1_T2.Alarm.lower_byte])} ")
                    }

                }
            }
        } else {
            for (c: Component in template.components) {
                when(c.type){
                    Type.Ptt.name -> {
                        setCoordinateValue(data,
                            Offset_T3.PTT.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Ptt position: ${String.format("%02X", data.array()[Offset_T3.PTT.upper_byte])} ")
                    }

                    Type.Bpm.name -> {
                        setCoordinateValue(data,
                            Offset_T3.Bpm.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Bpm position: ${String.format("%02X", data.array()[Offset_T3.Bpm.upper_byte])} ")
                    }

                    // gen_3 puts O2 at x 239 beside Bpm, or at x 123 when Bpm is off, with y 175
                    // in both cases. So x is the value that tells those placements apart.
                    Type.O2.name -> {
                        // O2 takes the horizontal coordinate in this layout
                        setCoordinateValue(data,
                            Offset_T3.O2.upper_byte,
                            c.position!!.x,
                            c.option)
                        Log.d(TAG, "O2 position: ${String.format("%02X", data.array()[Offset_T3.O2.upper_byte])} ")
                    }

                    Type.Step.name -> {
                        setCoordinateValue(data,
                            Offset_T3.Steps.upper_byte,
                            c.position!!.y,
                            c.option)
                        Log.d(TAG, "Step position: ${String.format("%02X", data.array()[Offset_T3.Steps.upper_byte])} ")
                    }

                }
            }
        }
    }

    enum class BACKGROUND(val file: String) {
        Wf01Mask("Customized_WF_01_Mask.png"),
        Wf02Mask("Customized_WF_02_Mask.png"),
        Wf03Mask("Customized_WF_03_Mask.png")
    }

    enum class Bin(val file: String) {
        CustomizedWf01("Customized_WF_01"),
        CustomizedWf02("Customized_WF_02"),
        CustomizedWf03("Customized_WF_03")
    }

    /**
     * Each build call first sets both lateinit fields and then passes itself to the constructor,
     * which copies them. Reusing one Builder overwrites the fields but not an already built face.
     */
    class Builder {

        private val TAG = Tag.HEADER + "WatchFace.Builder"

        lateinit var type: String
        lateinit var templateJson: String

        // Slots taken in order by the enabled Ptt, Bpm and O2 components
        private val leftPositions = arrayOf(Position(169,192),Position(169,230),Position(169,268))

        /**
         * build_1 and build_2 share gen_1_2 and differ only in type, so they get different mask
         * and bin files but the same Offset_T1_T2 table.
         */
        fun build_1(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean)
                : WatchFaceV1 {
            type = TYPE.T_1_1.value
            templateJson = gen_1_2(enablePtt, enableBpm,enableO2,enableStep)

            return WatchFaceV1(this)
        }

        fun build_2(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean)
                : WatchFaceV1 {
            type = TYPE.T_1_2.value
            templateJson = gen_1_2(enablePtt, enableBpm, enableO2, enableStep)

            return WatchFaceV1(this)
        }

        fun build_3(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean)
                : WatchFaceV1 {
            type = TYPE.T_1_3.value
            templateJson = gen_3(enablePtt, enableBpm,enableO2,enableStep)

            return WatchFaceV1(this)
        }

        /**
         * Takes type and JSON from the entity without checks; the type alone decides the offset
         * table and whether this class assigns the file names.
         */
        fun buildByEntity(entity: SurfaceEntity): WatchFaceV1{
            type = entity.type
            templateJson = entity.templateState

            return WatchFaceV1(this)
        }

        private fun gen_1_2(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean)
                : String {
            // 208 and 224 are above Byte's range, so toByte wraps them to -48 and -32, which is
            // what Gson writes.
            val ptt = Component(Type.Ptt.name, 208.toByte())
            val bpm = Component(Type.Bpm.name,208.toByte())
            val o2 = Component(Type.O2.name,208.toByte())
            val step = Component(Type.Step.name,224.toByte())
            val alarm = Component(Type.Alarm.name,0.toByte())

            // Collects only the enabled left-column components in Ptt, Bpm, O2 order; with at most
            // three of them, index stays inside leftPositions. Example: Bpm and O2 enabled give
            // Bpm (169,192) and O2 (169,230), and Ptt stays disabled.
            val deque = ArrayDeque<Component>()
            if (enablePtt){
                deque.add(ptt)
            }
            if (enableBpm){
                deque.add(bpm)
            }
            if (enableO2){
                deque.add(o2)
            }
            var index = 0
            for (c: Component in deque){
                c.enable = true
                c.position = leftPositions[index]
                index++
            }

            // Alarm is always enabled; it drops to the second right-hand row at y 230 when Step
            // takes the first row at y 192.
            if (enableStep) {
                step.enable = true
                step.position = Position(173,192)
                alarm.enable = true
                alarm.position = Position(173,230)
            } else {
                alarm.enable = true
                alarm.position = Position(173,192)
            }

            // All five components are serialized in a fixed order whether enabled or not.
            return Gson().toJson(Template(arrayOf(ptt, bpm, o2, step, alarm)))
        }

        /**
         * Stacks enabled components down a column at x 123 in rows 175, 214 and 253, in Bpm, O2,
         * Ptt, Step order, except that O2 shares Bpm's row at x 239 when both are on. No Alarm
         * component is produced. Example: all four enabled give Bpm (123,175), O2 (239,175), Ptt
         * (123,214), Step (123,253).
         */
        fun gen_3(enablePtt: Boolean, enableBpm: Boolean, enableO2: Boolean, enableStep: Boolean)
                : String {


            val ptt = Component(Type.Ptt.name,224.toByte())
            val bpm = Component(Type.Bpm.name,208.toByte())
            val o2 = Component(Type.O2.name,208.toByte())
            val step = Component(Type.Step.name,224.toByte())
            if (enableBpm){
                bpm.enable = true
                bpm.position = Position(123,175)
                if (enableO2){
                    o2.enable = true
                    o2.position = Position(239,175)
                }
                if (enablePtt){
                    ptt.enable = true
                    ptt.position = Position(123,214)
                    if (enableStep){
                        step.enable = true
                        step.position = Position(123,253)
                    }
                }else{
                    if (enableStep){
                        step.enable = true
                        step.position = Position(123,214)
                    }
                }
            }else if (enableO2){
                o2.enable = true
                o2.position = Position(123,175)
                if (enablePtt){
                    ptt.enable = true
                    ptt.position = Position(123,214)
                    if (enableStep){
                        step.enable = true
                        step.position = Position(123,253)
                    }
                }else{
                    if (enableStep){
                        step.enable = true
                        step.position = Position(123,214)
                    }
                }
            }else if (enablePtt){
                ptt.enable = true
                ptt.position = Position(123,175)
                if (enableStep){
                    step.enable = true
                    step.position = Position(123,214)
                }
            }else{
                if (enableStep){
                    step.enable = true
                    step.position = Position(123,175)
                }
            }

            return Gson().toJson(Template(arrayOf(ptt, bpm, o2, step)))
        }

    }
}
