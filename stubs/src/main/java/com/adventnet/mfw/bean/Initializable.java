/*
 * Stand-in for the application-server framework's Initializable (com.adventnet.mfw), which no
 * registry serves: a bean that the framework initialises with its configuration rows before use.
 */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataObject;

public interface Initializable {

    void initialize(DataObject dataObject) throws Exception;
}
