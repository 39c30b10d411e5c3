/*
 * Turns three lists of characteristic UUIDs into uppercase strings, grouped as read, write and
 * notify.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CharFound {

    List<String> read;
    List<String> write;
    List<String> notify;

    /**
     * The parameters come in write, read, notify order, not the order in which the fields are
     * filled, and all three lists must be non-null. Each UUID's text is uppercased with Locale.US,
     * so hex letters a-f become A-F whatever the device locale.
     */
    public CharFound(List<UUID> writeCharacteristics, List<UUID> readCharacteristics,  List<UUID> notifyCharacteristics) {
        super();

        read = new ArrayList<String>();
        for(int i=0; i<readCharacteristics.size(); i++){
            String str = readCharacteristics.get(i).toString().toUpperCase(Locale.US);
            read.add(str);
        }

        write = new ArrayList<String>();
        for(int i=0; i<writeCharacteristics.size(); i++){
            String str = writeCharacteristics.get(i).toString().toUpperCase(Locale.US);
            write.add(str);
        }

        notify = new ArrayList<String>();
        for(int i=0; i<notifyCharacteristics.size(); i++){
            String str = notifyCharacteristics.get(i).toString().toUpperCase(Locale.US);
            notify.add(str);
        }
    }
}
