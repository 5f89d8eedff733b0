/*
 * Builds UnifiedPOS statistics reports as XML text for a device service. instance() keeps one
 * shared Statistics and refills its seven equipment tags from the static entry, strSerialNumber
 * and strFirmwareVersion on each later call, so those statics must be set before the report is
 * read. getAllData chooses the report body from a pattern and wraps it in the UPOSStat header and
 * footer. Each XMLTag renders itself as one element, either self-closing with attributes or with a
 * text body.
 */
package jpos.services;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class Statistics
{

    /**
     * Shared instance created lazily by instance(); the fields below it are static and read by
     * every refill.
     */
    public static Statistics statistics = null;
    public static JposEntry entry;
    public XMLTag[] U_Stats = new XMLTag[7];
    public XMLTag[] M_Stats = new XMLTag[0];
    public String U_String = "Equipment";
    public static String strSerialNumber;
    public static String strFirmwareVersion;

    /**
     * Private so instances come from instance(); while entry is still null the refill throws and
     * the slots stay empty.
     */
    private Statistics()
    {
        try
        {
            setDefaultU_Stats();
        } catch (JposException e)
        {
            // no entry set yet; instance() fills the stats on a later call
        }

    }

    /**
     * The first call only constructs; each later call rebuilds all seven tags from the current
     * static values, so changes to entry or the serial and firmware strings show up on the next
     * call.
     */
    public static Statistics instance()
    {
        if (statistics == null)
        {
            statistics = new Statistics();
        } else
        {
            try
            {
                statistics.setDefaultU_Stats();
            } catch (JposException ex)
            {
                Logger.getLogger(Statistics.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return statistics;

    }

    public String getU_Data()
    {
        String data = "<Equipment> \n";
        for (int i = 0; i < U_Stats.length; i++)
        {
            data += U_Stats[i].getAllData() + "\n";
        }
        data += "\n</Equipment>";
        return data;
    }

    public String getM_Data()
    {
        return "";
    }

    /**
     * Matches the exact tag name; when nothing matches, j stays 0 and the DeviceCategory tag is
     * returned, so callers test checkStatExists first, as getAllData does.
     */
    public String getSpecificData(String statName)
    {
        int j = 0;
        for (int i = 0; i < U_Stats.length; i++)
        {
            if (U_Stats[i].getTagName().equals(statName))
            {
                j = i;
                break;
            }
        }
        return U_Stats[j].getAllData();

    }

    /**
     * The checks are independent, so more than one can append a block; "U_Stats" yields header,
     * equipment tags and footer, "SerialNumber" yields header, that single tag and footer, and a
     * pattern matching nothing throws JPOS_E_ILLEGAL.
     */
    public String getAllData(String pattern) throws JposException
    {
        boolean b = true;
        String data = "<?xml version=\"1.0\" ?>\n";
        if (pattern.indexOf("U_") == 0)
        {
            data += getU_HeaderInfo() + "\n";
            data += getU_Data();
            data += getU_FooterInfo() + "\n";
            b = false;
        }
        if (pattern.indexOf("M_") == 0)
        {
            data += getU_HeaderInfo() + "\n";
            data += getM_Data();
            data += getU_FooterInfo() + "\n";
            b = false;
        }
        // An empty pattern appends the empty M data after the footer rather than inside it.
        if (pattern.equals(""))
        {
            data += getU_HeaderInfo() + "\n";
            data += getU_Data();
            data += getU_FooterInfo() + "\n";
            data += getM_Data();
            b = false;
        }
        if (checkStatExists(pattern))
        {
            data += getU_HeaderInfo() + "\n";
            data += getSpecificData(pattern);
            data += getU_FooterInfo() + "\n";
            b = false;
        }
        if (b)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        return data;

    }

    public boolean checkStatExists(String stat)
    {
        boolean exists = false;
        for (int i = 0; i < U_Stats.length; i++)
        {
            if (U_Stats[i].getTagName().equals(stat))
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Concatenating with "" turns a missing property value into the text "null" rather than
     * leaving a null body.
     */
    public void setDefaultU_Stats() throws JposException
    {
        if (entry == null)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }
        // DeviceCategory is the only self-closing tag, so its value goes in an attribute; calling
        // setBodyData on it would throw.
        U_Stats[0] = new Statistics.XMLTag(true, "DeviceCategory");
        U_Stats[0].addAttribute("UPOS", entry.getPropertyValue("deviceCategory") + "");

        U_Stats[1] = new Statistics.XMLTag(false, "UnifiedPOSVersion");
        U_Stats[1].setBodyData(entry.getPropertyValue("jposVersion") + "");

        U_Stats[2] = new Statistics.XMLTag(false, "ManufacturerName");
        U_Stats[2].setBodyData("Printer");

        U_Stats[3] = new Statistics.XMLTag(false, "ModelName");
        U_Stats[3].setBodyData("Thermal Printer");

        U_Stats[4] = new Statistics.XMLTag(false, "Interface");
        U_Stats[4].setBodyData(entry.getPropertyValue("deviceBus") + "");

        U_Stats[5] = new Statistics.XMLTag(false, "SerialNumber");
        // A null serial or firmware string is stored as is and prints as "null" inside the
        // element.
        U_Stats[5].setBodyData(strSerialNumber);

        U_Stats[6] = new Statistics.XMLTag(false, "FirmwareVersion");
        U_Stats[6].setBodyData(strFirmwareVersion);
    }

    public String getU_HeaderInfo()
    {
        return "<UPOSStat version=\"1.14.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/UPOSStat.xsd\">";
    }

    public String getU_FooterInfo()
    {
        return "</UPOSStat>";
    }

    /**
     * Inner class, so each tag is tied to an enclosing Statistics instance.
     */
    class XMLTag
    {

        private String tagName;
        private boolean isSingleTag;
        private String bodyData;
        public Hashtable attributes = new Hashtable();

        public XMLTag(boolean isSingleTag, String tagName)
        {
            this.isSingleTag = isSingleTag;
            this.tagName = tagName;
        }

        public String getTagName()
        {
            return tagName;
        }

        public void setTagName(String tagName)
        {
            this.tagName = tagName;
        }

        public void addAttribute(String attributeName, String attributeValue)
        {
            attributes.put(attributeName, attributeValue);
        }

        /**
         * Attributes are written in Hashtable order, not insertion order, and a space always
         * follows the name, giving for example "<ModelName >Thermal Printer</ModelName>" or
         * "<DeviceCategory UPOS="x" />".
         */
        public String getAllData()
        {
            String tag = "";
            tag = "<" + tagName + " ";
            Enumeration emKeys = attributes.keys();
            Enumeration emElements = attributes.elements();
            // keys() and elements() walk the same unmodified table in the same order, so each key
            // is paired with its own value.
            while (emKeys.hasMoreElements() && emElements.hasMoreElements())
            {
                String att = (String) emKeys.nextElement();
                String value = (String) emElements.nextElement();
                tag += att + "=\"" + value + "\" ";
            }

            if (isSingleTag == true)
            {
                tag += "/>";
            } else
            {
                tag += ">" + bodyData + "</" + tagName + ">";
            }
            return tag;
        }

        /**
         * A self-closing tag has no body, so reading or writing one is rejected with
         * JPOS_E_ILLEGAL.
         */
        public String getBodyData() throws JposException
        {
            if (isSingleTag)
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            return bodyData;
        }

        public void setBodyData(String bodyData) throws JposException
        {
            if (isSingleTag)
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL);
            }

            this.bodyData = bodyData;
        }
    }
}
