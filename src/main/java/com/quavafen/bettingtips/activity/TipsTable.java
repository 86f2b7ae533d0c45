package com.quavafen.bettingtips.activity;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A row of the DynamoDB table of tips: hash key Type, range key MonthDayMatchNb (MMDDNN).
 */
@DynamoDBTable(tableName = "TipsTable")
public class TipsTable {
    private String type;
    private int monthDayMatchNb;
    private String match;
    private String competition;
    private String tip;
    private String odd;
    private String result;
    private String status;

    @DynamoDBHashKey(attributeName = "Type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @DynamoDBRangeKey(attributeName = "MonthDayMatchNb")
    public int getMonthDayMatchNb() {
        return monthDayMatchNb;
    }

    public void setMonthDayMatchNb(int monthDayMatchNb) {
        this.monthDayMatchNb = monthDayMatchNb;
    }

    @DynamoDBAttribute(attributeName = "Match")
    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    @DynamoDBAttribute(attributeName = "Competition")
    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    @DynamoDBAttribute(attributeName = "Tip")
    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @DynamoDBAttribute(attributeName = "Odd")
    public String getOdd() {
        return odd;
    }

    public void setOdd(String odd) {
        this.odd = odd;
    }

    @DynamoDBAttribute(attributeName = "Result")
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @DynamoDBAttribute(attributeName = "Status")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
