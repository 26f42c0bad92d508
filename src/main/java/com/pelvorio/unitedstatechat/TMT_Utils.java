package com.pelvorio.unitedstatechat;

public class TMT_Utils {
    /** The chatroom picked in the grid; the chat screen opens this room. */
    public static String cName;
}
