/*
 * Holds two pieces of global static data: a lookup table that pairs PNG asset names with numeric
 * strings, and the music on/off flag. Code elsewhere reads and writes both directly through the
 * class name.
 */
package com.bf.settings;

/**
 * Has only static members, so it is used without creating an instance.
 */
public final class AssetTable {
    /**
     * Flat array of pairs: each even index holds a PNG file name and the next odd index holds its
     * number as a decimal string. A lookup must therefore step by two and parse the value itself.
     * Names are in string order, not numeric order ("1.png", "10.png", "100.png", then "101.png"),
     * so any ordered search has to compare strings.
     */
    public static final String[] fileSizes = { "0.png", "7350", "1.png", "217", "10.png", "306", "100.png", "142", "101.png", "709", "102.png", "751", "103.png", "259", "104.png", "284", "105.png", "180", "106.png", "360", "107.png", "176", "108.png", "4422", "109.png",
            "248", "11.png", "316", "110.png", "243", "111.png", "303", "112.png", "336", "113.png", "220", "114.png", "388", "115.png", "496", "116.png", "145", "117.png", "238", "118.png", "334", "119.png", "195", "12.png", "314", "120.png", "223", "121.png", "225", "122.png", "235", "123.png",
            "259", "124.png", "245", "125.png", "243", "126.png", "231", "127.png", "221", "128.png", "250", "129.png", "230", "13.png", "313", "130.png", "223", "131.png", "212", "132.png", "207", "133.png", "319", "134.png",
            "205", "135.png", "1079", "136.png", "699", "137.png", "572", "138.png", "335", "14.png", "309", "15.png", "201", "16.png", "225", "17.png", "339", "18.png", "378", "19.png", "2775", "2.png", "287", "20.png", "235", "21.png", "233",
            "22.png", "299", "23.png", "318", "24.png", "299", "25.png", "318", "26.png", "253", "27.png", "826", "28.png", "168", "29.png", "169", "3.png", "240", "30.png", "193", "31.png", "214", "32.png", "183", "33.png", "183",
            "34.png", "370", "35.png", "356", "36.png", "183", "37.png", "4351", "38.png", "183", "39.png", "183", "4.png", "497", "40.png", "183", "41.png", "199", "42.png", "231", "43.png", "313", "44.png", "329", "45.png", "242", "46.png",
            "868", "47.png", "1244", "48.png", "1944", "49.png", "2557", "5.png", "195", "50.png", "2313", "51.png", "329", "52.png", "7248", "53.png", "6750", "54.png", "6774", "55.png", "7085", "56.png", "414", "57.png", "407", "58.png",
            "400", "59.png", "371", "6.png", "185", "60.png", "337", "61.png", "371", "62.png", "379", "63.png", "384", "64.png", "369", "65.png", "375", "66.png", "371", "67.png", "371", "68.png", "3956", "69.png", "328", "7.png", "12100", "70.png",
            "422", "71.png", "232", "72.png", "223", "73.png", "188", "74.png", "163", "75.png", "247", "76.png", "230", "77.png", "247", "78.png", "230", "79.png", "821", "8.png", "308", "80.png", "441", "81.png", "229", "82.png", "230", "83.png", "244", "84.png", "310",
            "85.png", "225", "86.png", "337", "87.png", "414", "88.png", "292", "89.png", "5203", "9.png", "331", "90.png", "3856", "91.png", "3333", "92.png", "311", "93.png", "267", "94.png", "267", "95.png", "265", "96.png", "252", "97.png", "248", "98.png", "255", "99.png", "485" };

    /**
     * The music setting, off until the sound prompt is answered; the settings pages change it.
     */
    public static boolean musicEnabled = false;
}
