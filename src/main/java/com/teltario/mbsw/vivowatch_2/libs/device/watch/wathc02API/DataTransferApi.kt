/*
 * Runs a watch firmware transfer as one background coroutine on the IO dispatcher. The steps run
 * in order: speed-up, firmware info, transmit start, paged data, transmit end and update trigger,
 * each sent as a DataTransferCmd with a timeout and retries. The data is split into 4096-byte
 * pages of 128-byte chunk commands plus one CRC command per page, and a page whose CRC fails is
 * sent once more. Progress and results go to an optional listener and to a LiveData. The single
 * shared instance holds the job, listener and counters, so starting a new transfer cancels the
 * running one.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.teltario.mbsw.vivowatch_2.libs.extensions.isFail
import com.teltario.mbsw.vivowatch_2.libs.extensions.isSuccess
import com.teltario.mbsw.vivowatch_2.utils.Tag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class DataTransferApi private constructor() {

    private val TAG = Tag.HEADER + DataTransferApi::class.java.simpleName
    private val TIME_OUT = 5000L
    private val RETRY_LIMIT = 3
    /**
     * The page loop runs for counts 0..RETRY_PAGE_LIMIT, so a page is sent at most twice.
     */
    private val RETRY_PAGE_LIMIT = 1
    /**
     * This pause happens inside the per-attempt timeout, so it counts toward TIME_OUT.
     */
    private val RETRY_DELAY_BY_BLE_FAIL = 1000L

    private lateinit var transmitJob:Job
    private var dataTransmitListener: TransferListener? = null
    private var dataTransmitResult = MutableLiveData<DataTransferResult>()
    /**
     * Each call replaces the LiveData, so observers of an instance returned earlier get no further
     * updates; call this before start to see the results.
     */
    fun getResult(): MutableLiveData<DataTransferResult> {
        dataTransmitResult = MutableLiveData()
        return dataTransmitResult
    }

    private val SIZE_OF_CHUNK = 2 * 64
    private val SIZE_OF_PAGE = 4 * 1024
    /**
     * This is a one-percent step of totalSize, e.g. 10,000 → 100. updateProgress divides by it to
     * get the percentage.
     */
    private var progressBase:Int = 0
    private var sentSize:Int = 0
    private var totalSize:Int = 0

    init {
        // An already-cancelled Job makes isActive false before the first start, without a nullable
        // field.
        transmitJob = Job().apply { cancel() }
    }

    companion object {
        private val singleton: DataTransferApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DataTransferApi() }

        @JvmStatic
        fun getInstance(): DataTransferApi = singleton

        /**
         * Only updateProgress writes this, so after success, fail or cancel it still holds the
         * last progress state.
         */
        private var currentState: DataTransferResult = DataTransferResult(Result.NONE)
    }

    fun start(data: ByteArray, listener: TransferListener): Job {
        // The listener stays set and also gets results from later start(data) calls.
        dataTransmitListener = listener
        return start(data)
    }

    fun isActivity(): Boolean {
        val active = transmitJob.isActive
        Log.d(TAG, "transmitJob.isActive:$active")
        return active
    }

    fun getCurrentState(): DataTransferResult {
        return currentState
    }

    fun start(data: ByteArray): Job {
        Log.d(TAG, "start")
        if (transmitJob.isActive) {
            Log.d(TAG, "transmitJob is active.")
            // The old flow is cancelled and a transmit-end command is sent without waiting for an
            // ack before the new flow is launched.
            transmitJob.cancel()
            transmitEndIgnoreAck()
        }

        transmitJob = GlobalScope.launch(Dispatchers.IO) {
            Log.d(TAG, "Firmware update flow is beginning.")

            // Each condition runs only if every earlier step succeeded, so the first failing step
            // reports FAIL and the later steps are skipped.
            if (step1SpeedUp().isFail) {
                Log.d(TAG, "step1SpeedUp() fail")
                notify(DataTransferResult(Result.FAIL))
            } else if (step2FWInfo(data).isFail) {
                Log.d(TAG, "step2FWInfo() fail")
                notify(DataTransferResult(Result.FAIL))
            } else if (step3TransmitStart().isFail) {
                Log.d(TAG, "step3TransmitStart() fail")
                notify(DataTransferResult(Result.FAIL))
            } else if (step4TransmitData(data).isFail) {
                Log.d(TAG, "step4TransmitData() fail")
                notify(DataTransferResult(Result.FAIL))
            } else if (step5TransmitEnd().isFail) {
                Log.d(TAG, "step5TransmitEnd() fail")
                notify(DataTransferResult(Result.FAIL))
            } else if (step7TriggerUpdate().isFail) {
                Log.d(TAG, "step7TriggerUpdate() fail")
                notify(DataTransferResult(Result.FAIL))
            } else {
                Log.d(TAG, "Transmit job success.")
                notify(DataTransferResult(Result.SUCCESS))
            }
        }
        return transmitJob
    }

    private fun notify(result: DataTransferResult) {
        Log.d(TAG, "notify with ${result.result.name}")
        // Only FAIL and CANCEL also send transmit-end; postValue is used because this runs on the
        // IO coroutine thread.
        if (result.result == Result.FAIL || result.result == Result.CANCEL) transmitEndIgnoreAck()
        dataTransmitListener?.onResult(result)
        dataTransmitResult.postValue(result)
    }

    fun cancel() {
        Log.d(TAG, "Cancel transmit, transmitJob.isActive:${transmitJob.isActive}")
        if (transmitJob.isActive) {
            transmitJob.cancel()
            transmitEndIgnoreAck()
        }
        // CANCEL is reported even when no job was running, and notify sends the transmit-end
        // command for it as well.
        notify(DataTransferResult(Result.CANCEL))
    }

    private suspend fun executeWithRetry(cmd: DataTransferCmd, timeOut: Long = TIME_OUT): Boolean {
        /*
        retry policy:
        - timeout: 5 seconds
        - max: 1 + 3(retry count) = 4 times
        */
        var counter = 1
        var result = execute(cmd, timeOut)
        Log.d(TAG, "Run counter:$counter, result = $result")
        // Post-increment lets counters 1, 2 and 3 pass, giving three retries after the first
        // attempt, four in all. The logged counter reads 2, 3 and 4 on the retries.
        while (result.isFail && counter++ <= RETRY_LIMIT) {
            result = execute(cmd, timeOut)
            Log.d(TAG, "Run counter:$counter, result = $result")
        }
        return result
    }

    private suspend fun execute(cmd: DataTransferCmd, timeOut: Long): Boolean {
        // If the command does not finish within timeOut, this yields null and the attempt counts
        // as failed.
        val result = withTimeoutOrNull(timeOut) {
            val res = cmd.run {
                execute()
            }
            if (res.isFail) {
                Log.e(TAG, "GATT write fail or data error, and wait 1 second to retry.")
                delay(RETRY_DELAY_BY_BLE_FAIL)
            }
            res
        }
        return if (result == null) {
            Log.d(TAG, "Time out of execute, command no response.")
            false
        }else{
            result
        }
    }

    private suspend fun step1SpeedUp(): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP1_SPEED_UP).get())
    }

    private suspend fun step2FWInfo(data: ByteArray): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP2_FIRMWARE_INFO, data).get())
    }

    private suspend fun step3TransmitStart(): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP3_TRANSMIT_START).get())
    }

    private suspend fun step4TransmitData(data: ByteArray): Boolean {
        val dataCmdSet = getDataCmdList(data)
        totalSize = dataCmdSet.totalSize
        // Integer division makes this 0 when totalSize is under 100; the check below then fails
        // the step, so updateProgress never divides by zero.
        progressBase = totalSize/100
        sentSize = 0
        Log.d(TAG, "progressBase: $progressBase")
        if (progressBase == 0 || dataCmdSet.pageList.isEmpty()) {
            return false
        }
        var result = false
        dataCmdSet.pageList.forEach {
            // The return inside forEach leaves step4TransmitData itself at the first failed page.
            result = transferPage(it)
            if (result.isFail) {
                return false
            }
        }
        return result
    }

    private suspend fun transferPage(page: TransferDataPage): Boolean {
        // A chunk that still fails after its own retries ends the page at once; only a failed CRC
        // causes the second pass.
        for (transmitCount in 0..RETRY_PAGE_LIMIT) {
            Log.d(TAG, "## Transfer page. count:$transmitCount")
            page.chunkCmdList.forEach {
                val res = executeWithRetry(it)
                if (res.isFail){
                    return false
                }
                // Progress counts chunks only on the first pass, so resent chunks are not counted
                // twice.
                if(transmitCount == 0){//count the first transfer
                    sentSize += it.cmd.size
                    updateProgress(sentSize)
                }
            }
            val res = executeWithRetry(page.crcCmd)
            if (res.isSuccess) {
                // Sizes are the built command sizes, matching how getDataCmdList sums totalSize,
                // so sentSize reaches totalSize when every page succeeds.
                sentSize += page.crcCmd.cmd.size
                updateProgress(sentSize)
                return true
            }
        }
        return false
    }

    private fun updateProgress(currentSize:Int){
        // Integer division: 5,050 sent with progressBase 100 gives 50%.
        val percentage = currentSize/progressBase
        val progressInfo = "$currentSize/$totalSize ($percentage%)"
        currentState = DataTransferResult(Result.PROGRESS, progressInfo, percentage)
        notify(currentState)
    }

    private suspend fun step5TransmitEnd(): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP5_TRANSMIT_END).get())
    }

    private fun transmitEndIgnoreAck() {
        Log.d(TAG, "Execute \"TRANSMIT_END\" for fail.")
        DataTransferCmd.Builder(DataTransferCmd.ID.STEP5_TRANSMIT_END).get().executeIgnoreAck()
    }

    private suspend fun step6SpeedDown(): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP6_SPEED_DOWN).get())
    }

    private suspend fun step7TriggerUpdate(): Boolean {
        return executeWithRetry(DataTransferCmd.Builder(DataTransferCmd.ID.STEP7_TRIGGER_UPDATE).get())
    }


    data class TransferDataSet(val pageList: ArrayList<TransferDataPage>, val totalSize:Int)
    data class TransferDataPage(val chunkCmdList: ArrayList<DataTransferCmd>, val crcCmd: DataTransferCmd)

    private fun getDataCmdList(originData: ByteArray): TransferDataSet {
        val srcDataSize = originData.size
        var totalSentSize = 0
        val dataPageList = ArrayList<TransferDataPage>()
        /**
         * Page starts advance by 4096: for 10,000 bytes the pages start at 0, 4096 and 8192.
         * endIndex holds the page length, 1808 for the last page.
         */
        for (pageIndex in originData.indices step SIZE_OF_PAGE) {
            val dataChunkList = ArrayList<DataTransferCmd>()
            val endIndex = if ((pageIndex + SIZE_OF_PAGE) > srcDataSize) (srcDataSize - pageIndex) else SIZE_OF_PAGE
            // Chunk starts advance by 128 inside the page, and each chunk carries its offset in
            // the whole image. The 1808-byte page gives 14 chunks of 128 bytes and one of 16.
            for (chunkIndex in pageIndex until (pageIndex+endIndex) step SIZE_OF_CHUNK) {
                val chunkEndIndex =  if ((chunkIndex + SIZE_OF_CHUNK) > srcDataSize) (srcDataSize - chunkIndex) else SIZE_OF_CHUNK
                val builder = DataTransferCmd.Builder(DataTransferCmd.ID.STEP4_1_TRANSMIT_DATA, originData.copyOfRange(chunkIndex, chunkIndex+chunkEndIndex), chunkIndex)
                val cmd = builder.get()
                dataChunkList.add(cmd)
                totalSentSize += cmd.cmd.size
            }
            Log.d(TAG, "chunkList size: ${dataChunkList.size}")
            // The CRC command is built from the whole page's bytes and the page's start offset.
            val crcCmd = DataTransferCmd.Builder(DataTransferCmd.ID.STEP4_2_TRANSMIT_DATA_CRC, originData.copyOfRange(pageIndex, pageIndex + endIndex), pageIndex).get()
            dataPageList.add(TransferDataPage(dataChunkList, crcCmd))
            // The total sums every chunk and CRC command size, which is what step4TransmitData
            // uses as its progress denominator.
            totalSentSize += crcCmd.cmd.size
        }
        Log.d(TAG, "pageList size: ${dataPageList.size}")
        return TransferDataSet(dataPageList, totalSentSize)
    }
}
