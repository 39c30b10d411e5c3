/*
 * Pairs a control type with a private copy of the target bytes; a null or empty target leaves the
 * field null.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class AutoOnCheckDynamic {

    int countrolType;
    byte[] target;

    public AutoOnCheckDynamic(int countrolType, byte[] target) {
        super();

        this.countrolType = countrolType;

        if(target!=null && target.length>0){
            this.target = new byte[target.length];
            System.arraycopy(target, 0, this.target, 0, target.length);
        }
    }
}
