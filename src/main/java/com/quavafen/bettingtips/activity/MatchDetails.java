package com.quavafen.bettingtips.activity;

/**
 * One tip as the list shows it.
 */
public class MatchDetails {
    private String match;
    private String monthDayMatchNb;
    private String competition;
    private String tip;
    private String odd;
    private String result;
    private String status;
    private int flag;
    private int blurred;

    public MatchDetails(String match, String monthDayMatchNb, String competition, String tip, String odd,
                        String result, String status, int flag, int blurred) {
        this.match = match;
        this.monthDayMatchNb = monthDayMatchNb;
        this.competition = competition;
        this.tip = tip;
        this.odd = odd;
        this.result = result;
        this.status = status;
        this.flag = flag;
        this.blurred = blurred;
    }

    public String getMatch() {
        return match;
    }

    public String getMonthDayMatchNb() {
        return monthDayMatchNb;
    }

    public String getCompetition() {
        return competition;
    }

    public String getTip() {
        return tip;
    }

    public String getOdd() {
        return odd;
    }

    public String getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public int getFlag() {
        return flag;
    }

    public int getBlurred() {
        return blurred;
    }
}
