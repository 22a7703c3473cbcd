/*
 * Four display strings: a main value and a sub-value, each with its own color.
 */
package org.gallarel.androidsdk.rest.model.message;

/**
 * InvestmentCollection Info记录
 */
public class InvestmentCollectionItem {
    public String value;
    public String color;
    public String subValue;
    public String subColor;
}
