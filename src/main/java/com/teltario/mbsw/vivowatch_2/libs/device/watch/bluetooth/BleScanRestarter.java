/*
 * Power-cycles the default Bluetooth adapter and then restarts the given scanner's scan. run
 * blocks for up to about 20 seconds, so it should run off the main thread.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth;

import android.bluetooth.BluetoothAdapter;

class BleScanRestarter implements Runnable
{
    final BleScan scanner;

    BleScanRestarter(BleScan scanner)
    {
        this.scanner = scanner;
    }
    public void run()
    {
        final long  time_out = 10000;

        // Polls every 500 ms for up to 10 s until the adapter reports off. The do-while sleeps at
        // least once, and an interrupt is only printed before polling continues.
        BluetoothAdapter.getDefaultAdapter().disable();
        long deadline = System.currentTimeMillis() + time_out;
        do {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }while (BluetoothAdapter.getDefaultAdapter().isEnabled() && deadline >= System.currentTimeMillis());

        // Polls every second for up to 10 s until the adapter reports on. The scan is started
        // afterwards even if the timeout ran out first.
        BluetoothAdapter.getDefaultAdapter().enable();

        deadline = System.currentTimeMillis() + time_out;
        while (!BluetoothAdapter.getDefaultAdapter().isEnabled() && deadline >= System.currentTimeMillis())
        {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        try {
            scanner.startScan();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
