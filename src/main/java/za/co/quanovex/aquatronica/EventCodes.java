/*
 * Decodes integer status values reported for sensors and plugs into display text, on/off flags,
 * override states and icons. A sensor's alarm flag is bit 0; a plug status packs an on/off flag in
 * bit 7 and a mode code in the lower seven bits, with -1 meaning no plug. getPlugStatusCode strips
 * the flag so that parsePlugStatus and getPlugOverride can test the code alone, while isPlugOn
 * reads the flag. All methods are static and keep no state.
 */
package za.co.quanovex.aquatronica;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class EventCodes {
    /**
     * Only bit 0 matters: 3 gives "Alarm", 2 gives "Normal".
     */
    public static String parseSensorStatus(int pStatus) {
        return isSensorInAlarm(pStatus) ? "Alarm" : "Normal";
    }

    public static boolean isSensorInAlarm(int pStatus) {
        return (pStatus & 0x01) == 0x01;
    }

    // Strips the on/off bit from the plug status
    public static int getPlugStatusCode(int pStatus) {
        // Clears bit 7, which carries the on/off flag, so 0x8A and 0x0A both give code 0x0A. -1
        // (plug not present) has no such bit and stays -1.
        return (pStatus == -1) ? pStatus : (pStatus & ~0x80);
    }

    /**
     * Switches on the code part only, so 0x8A and 0x0A both read "Timer Program". Code 0x00 yields
     * an empty string rather than a label, and any code not listed, such as 0x05, yields
     * "Undefined state".
     */
    public static String parsePlugStatus(int pStatus) {
        String vStatus;
        switch (getPlugStatusCode(pStatus)) {
            case -1:
                vStatus = "Not Present";
                break;
            case 0x00:
                vStatus = "";
                break;
            case 0x7f:
                vStatus = "Blocked in Emergency";
                break;
            case 0x7e:
                vStatus = "Not Powered";
                break;
            case 0x02:
            case 0x01:
                vStatus = "Not Defined";
                break;
            case 0x0a:
            case 0x14:
                vStatus = "Timer Program";
                break;
            case 0x1e:
                vStatus = "Tide Effect";
                break;
            case 0x28:
                vStatus = "Wave Effect";
                break;
            case 0x32:
                vStatus = "Power Cut";
                break;
            case 0x3c:
                vStatus = "Summer Function";
                break;
            case 0x46:
                vStatus = "Redox Sensor Program";
                break;
            case 0x50:
                vStatus = "pH Sensor Program";
                break;
            case 0x5a:
                vStatus = "Temperature Sensor Program";

                break;
            case 0x64:
                vStatus = "Conductivity Sensor Program";
                break;
            case 0x6e:
                vStatus = "Level Sensor Program";
                break;
            // Each XY code is one above a sensor program code: 0x47 follows 0x46, 0x51 follows
            // 0x50, and so on up to 0x6f after 0x6e.
            case 0x47:
            case 0x51:
            case 0x5b:
            case 0x65:
            case 0x6f:
                vStatus = "XY Program";
                break;
            case 0x78:
                vStatus = "Manual Setting";
                break;
            default:
                vStatus = "Undefined state";
                break;
        }

        return vStatus;
    }

    public static boolean isPlugOn(int pStatus) {
        // Bit 7 set means the plug is on, regardless of the status code in the lower bits. A plug
        // that is not present (-1) is off.
        return (pStatus != -1) && ((pStatus & 0x80) == 0x80);
    }

    /**
     * Only code 0x78 counts as an override: 0xF8 (flag set, code 0x78) gives ForcedOn, a plain
     * 0x78 gives ForcedOff, and every other value, including -1, gives Auto.
     */
    public static PlugData.OverridePlugState getPlugOverride(int pStatus) {
        if ((getPlugStatusCode(pStatus) == 0x78) && isPlugOn(pStatus))
            return PlugData.OverridePlugState.ForcedOn;
        else if ((getPlugStatusCode(pStatus) == 0x78) && !isPlugOn(pStatus))
            return PlugData.OverridePlugState.ForcedOff;
        else
            return PlugData.OverridePlugState.Auto;
    }

    /**
     * Builds a fresh map and loads its icons from the classpath images folder on every call. Keys
     * are plug codes without the on/off bit, plus -1, so a raw status such as 0x8A finds no entry
     * unless it is passed through getPlugStatusCode first. Several keys share one icon instance:
     * -1, 0x00 and 0x02 share the blank icon, and the five XY codes share another.
     */
    public static Map<Integer, ImageIcon> getStatusIcons() {
        Map<Integer, ImageIcon> vIcons = new HashMap<Integer, ImageIcon>();
        ImageIcon vBianco = new ImageIcon(EventCodes.class.getResource("/images/bianco.gif"));
        ImageIcon vOrologio = new ImageIcon(EventCodes.class.getResource("/images/orologio.gif"));
        ImageIcon vXY = new ImageIcon(EventCodes.class.getResource("/images/xy.gif"));

        vIcons.put(-1, vBianco);														//-1
        vIcons.put(0x00, vBianco);														//0
        vIcons.put(0x01, new ImageIcon(EventCodes.class.getResource("/images/interrogativo.gif")));	//1
        vIcons.put(0x02, vBianco);														//2
        vIcons.put(0x03, vOrologio);														//3
        vIcons.put(0x0A, vOrologio);														//10
        vIcons.put(0x14, vOrologio);														//20
        vIcons.put(0x1E, new ImageIcon(EventCodes.class.getResource("/images/dueOnde.gif")));			//30
        vIcons.put(0x28, new ImageIcon(EventCodes.class.getResource("/images/ondinaLinea.gif")));		//40
        vIcons.put(0x32, new ImageIcon(EventCodes.class.getResource("/images/ics.gif")));				//50
        vIcons.put(0x77, new ImageIcon(EventCodes.class.getResource("/images/ics.gif")));				//119
        vIcons.put(0x3C, new ImageIcon(EventCodes.class.getResource("/images/sole.gif")));				//60
        vIcons.put(0x46, new ImageIcon(EventCodes.class.getResource("/images/rx.gif")));				//70
        vIcons.put(0x50, new ImageIcon(EventCodes.class.getResource("/images/ph_ico.gif")));			//80
        vIcons.put(0x5a, new ImageIcon(EventCodes.class.getResource("/images/temperatura.gif")));		//90
        vIcons.put(0x64, new ImageIcon(EventCodes.class.getResource("/images/microsiemens.gif")));		//100
        vIcons.put(0x6e, new ImageIcon(EventCodes.class.getResource("/images/livello.gif")));			//110
        vIcons.put(0x78, new ImageIcon(EventCodes.class.getResource("/images/mano.gif")));				//120
        vIcons.put(0x7e, new ImageIcon(EventCodes.class.getResource("/images/spina.gif")));				//126
        vIcons.put(0x7f, new ImageIcon(EventCodes.class.getResource("/images/lucchetto.gif")));			//127

        vIcons.put(0x47, vXY);
        vIcons.put(0x51, vXY);
        vIcons.put(0x5b, vXY);
        vIcons.put(0x65, vXY);
        vIcons.put(0x6f, vXY);
        return vIcons;
    }
}
