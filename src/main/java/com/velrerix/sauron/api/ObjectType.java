/*
 * Detection categories. Each holds a numeric id, but ObjectDetectApi sends name() instead.
 */
package com.velrerix.sauron.api;

public enum ObjectType {
    ALL(0),
    FRUIT(1082),
    HAND(1087),
    FLOWER(1006);

    int typeId;

    ObjectType(int typeId){
        this.typeId = typeId;
    }

    public int getTypeId(){
        return typeId;
    }
}
