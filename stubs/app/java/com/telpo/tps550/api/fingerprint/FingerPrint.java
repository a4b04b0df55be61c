// Stand-in for the Telpo TPS550 terminal API (com.telpo.tps550.api.fingerprint), a device library
// not served by Maven Central: switches the built-in fingerprint reader's power. There is no
// hardware here; the call records the state asked for.
package com.telpo.tps550.api.fingerprint;

public class FingerPrint {
    private static volatile boolean powered;

    private FingerPrint() {
    }

    /**
     * 1 powers the reader on, 0 off.
     */
    public static void fingerPrintPower(int state) {
        powered = state == 1;
    }

    public static boolean isPowered() {
        return powered;
    }
}
