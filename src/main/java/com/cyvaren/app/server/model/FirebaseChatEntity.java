/*
 * Builds a chat message from the child snapshots of one database node. The constructor walks the
 * children once and chooses the field by each child's key. Ids are accepted whether stored as text
 * or as numbers, and keys not listed are ignored.
 */
package com.cyvaren.app.server.model;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class FirebaseChatEntity implements Serializable {

    /**
     * Each child must have a non-null key, or requireNonNull throws. group_id, added_by and
     * teacher_type are not filled here and stay null.
     */
    public FirebaseChatEntity(Iterable<DataSnapshot> iterator){

        for (DataSnapshot post : iterator) {
            switch (Objects.requireNonNull(post.getKey())){
                case "message_id":
                    if (post.getValue() instanceof String){
                        // An empty string leaves message_id null; otherwise "42" parses to 42.
                        if (!post.getValue().toString().equals("")){
                            message_id = Integer.valueOf(post.getValue().toString());
                        }

                    }else {
                        // A value that is not a string is cast to Long, the type the database uses
                        // for whole numbers: 42L gives 42.
                        message_id = ((Long)post.getValue()).intValue();
                    }

                    break;

                case "school_id":
                    // This case catches NumberFormatException, so non-numeric text logs the error
                    // and leaves school_id null.
                    try{
                        if (post.getValue() instanceof String){
                            school_id = Integer.valueOf((String)post.getValue());
                        }else {
                            school_id = ((Long)post.getValue()).intValue();
                        }
                    }catch (NumberFormatException e){
                        Log.e("Error", e.getLocalizedMessage());
                    }

                    break;
                case "sender_id":
                    if (post.getValue() instanceof String){
                        sender_id = Integer.valueOf((String)post.getValue());
                    }else{
                        sender_id = ((Long)post.getValue()).intValue();
                    }
                    break;
                case "receiver_id":
                    if (post.getValue() instanceof String){
                        receiver_id = Integer.valueOf((String)post.getValue());
                    }else{
                        receiver_id = ((Long)post.getValue()).intValue();
                    }
                    break;
                case "type":
                    // Text fields are cast directly, so a value of another type here throws
                    // ClassCastException.
                    type = (String) post.getValue();
                    break;
                case "file":
                    file = (String) post.getValue();
                    break;
                case "sent_at":
                    // sent_at may arrive as text, as a map or as a number, and each shape is
                    // handled in turn below.
                    if (post.getValue() instanceof String){
                        sent_at = (String)post.getValue();
                    }else if (post.getValue() instanceof Map){
                        // server timestamp stored as a map; take its single value
                        sent_at = (String) ((Map) post.getValue()).values().toArray()[0];
                    }else{
                        // server timestamp already resolved to a number
                        sent_at = Objects.toString(post.getValue(), null);
                    }
                    break;
                case "message":
                    message = (String) post.getValue();
                    break;
                case "sender_name":
                    sender_name = (String) post.getValue();
                    break;
                case "avatar":
                    avatar = (String)post.getValue();
                    break;
            }

        }


    }

    /**
     * These public fields stay null when the matching child is absent.
     */
    public Integer message_id;
    public Integer school_id;
    public Integer sender_id;
    public Integer receiver_id;
    public Integer group_id;
    public String type;
    public String message;
    public String file;
    public String sender_name;
    public String sent_at;
    public String avatar;
    public String added_by;
    public String teacher_type;

}
