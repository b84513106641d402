package org.util.test;

import org.util.jpos.object.BaseValue;

/**
 * The value IsoClientTest sends and IsoServerTest answers.
 */
public class TestObject extends BaseValue {

    private String s1;

    public String getS1() {
	return s1;
    }

    public void setS1(String s1) {
	this.s1 = s1;
    }

    @Override
    public String toString() {
	return "TestObject{s1='" + s1 + "', " + super.toString() + "}";
    }
}
