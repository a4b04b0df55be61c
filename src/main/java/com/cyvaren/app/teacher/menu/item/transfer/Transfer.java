/*
 * Holds one staff transfer notice as plain strings.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import java.util.Map;

public class Transfer {

    public String transferred_from;

    public String transferred_to;

    public String staff_avatar;

    public String staff_name;

    public String message;

    public String sent_at;

    public String type;

    public String transferLetterLink;

    /**
     * Copies six keys from the map; a missing key sets its field to null, and type and
     * transferLetterLink are left untouched.
     */
    public  void  buildFromMap( Map<String,String> data){
        message = data.get("message");
        transferred_from = data.get("transferred_from");
        transferred_to = data.get("transferred_to");
        staff_avatar = data.get("staff_avatar");
        staff_name = data.get("staff_name");
        sent_at = data.get("sent_at");
    }
}
