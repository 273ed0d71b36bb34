/*
 * Holds four fixed lists of fault description strings and hands out one shared instance through
 * getInstance(). The constructor fills every list, so callers can read the public fields as soon
 * as they have an instance. The only link between a message and a number is its position in its
 * list, so adding, removing or reordering entries changes which text a given index returns.
 */
package com.teltario.ultradrivecloud.cn.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is public, so code can still create separate instances with their own lists
 * besides the shared one from getInstance().
 */
public class ErrorUtils {
    public List<String> errorList1;
    public List<String> errorList2;
    public List<String> errorList;
    public List<String> errorListTotal;
    public static ErrorUtils mInstance;
    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * null check has no synchronization, so the first call should happen on one thread.
     */
    public static ErrorUtils getInstance() {
        if(mInstance == null){
            mInstance = new ErrorUtils();
        }
        return mInstance;
    }
    public ErrorUtils(){
        initErrorInfo();
    }
    /**
     * Builds fresh lists each time it runs, so an instance never shares its lists with another.
     * The fields are public and the lists can be changed, so a caller that edits one changes what
     * every user of the shared instance sees.
     */
    private void initErrorInfo() {
        errorList1 = new ArrayList<String>();
        errorList2 = new ArrayList<String>();
        errorList = new ArrayList<String>();
        errorListTotal = new ArrayList<String>();
        // 16 entries, indices 0 to 15; for example, index 8 is the TMR sensor message.
        errorList1.add("MOSFET driver chip fault");
        errorList1.add("SBC chip fault");
        errorList1.add("System power supply fault");
        errorList1.add("Phase current fault(HW OCP)");
        errorList1.add("48V power supply fault(HW OVP)");
        errorList1.add("48V power supply fault");
        errorList1.add("Phase current fault");
        errorList1.add("Phase current sampling fault");
        errorList1.add("TMR sensor fault");
        errorList1.add("Phase Vector current fault");
        errorList1.add("Motor locked rotor fault");
        errorList1.add("Excitation current fault(HW OCP)");
        errorList1.add("Excitation current fault");
        errorList1.add("Mos gate-driver fault");
        errorList1.add("System Contact Resistance fault");
        errorList1.add("Motor Zero-position offset Not rational");

        // 12 entries, indices 0 to 11, kept in this exact order.
        errorList2.add("CAN communication fault");
        errorList2.add("NTC temperature sensor fault(near EXC driver)");
        errorList2.add("NTC temperature sensor fault（near MCU)");
        errorList2.add(" NTC temperature sensor fault(near MOS)");
        errorList2.add("Logic power supply fault");
        errorList2.add("Logic power supply fault（DCDC chip）");
        errorList2.add("Inverter Temperature fault");
        errorList2.add("Motor Temperature fault");
        errorList2.add("Overspeed or reverse speed protection");
        errorList2.add("EEPROM write/read fail");
        errorList2.add("Motor ASC control fault");
        errorList2.add("Motor FW control fault");

        // 14 entries, indices 0 to 13; the pack and cell messages alternate for overvoltage and
        // undervoltage.
        errorList.add("Battery Overvoltage (Pack)");
        errorList.add("Cell Overvoltage (Cell)");
        errorList.add("Battery Undervoltage (Pack)");
        errorList.add("Cell Undervoltage (Cell)");
        errorList.add("Over-temperature During Charging");
        errorList.add("Over-temperature During Discharging");
        errorList.add("Under-temperature During Charging");
        errorList.add("Under-temperature During Discharging");
        errorList.add("Charging Overcurrent");
        errorList.add("Discharging Overcurrent");
        errorList.add("Cell Voltage Imbalance Fault");
        errorList.add("Temperature Sensor Fault");
        errorList.add("Contactor/MOSFET Failure");
        errorList.add("Battery Hardware Failure");

        // 15 entries, indices 0 to 14.
        errorListTotal.add("Main Solenoid StuckClose");
        errorListTotal.add("Main Solenoid StuckOpen");
        errorListTotal.add("Throttle Fault");
        errorListTotal.add("Precharge Circuit Failure");
        errorListTotal.add("Torque Monitoring Fault");
        errorListTotal.add("Operation Sequence Fault");
        errorListTotal.add("EM Brake Fault");
        errorListTotal.add("Gear Position Fault");
        errorListTotal.add("EOL not Finished");
        errorListTotal.add("Throttle Not Calibrated");
        errorListTotal.add("OutPut 5V Fault");
        errorListTotal.add("OutPut 5V OverCurrent");
        errorListTotal.add("OutPut 12V Fault");
        errorListTotal.add("OutPut 12V OverCurrent");
        errorListTotal.add("BMS Communication Fault");
    }
}
