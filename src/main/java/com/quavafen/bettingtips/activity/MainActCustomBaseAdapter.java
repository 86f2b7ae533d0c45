package com.quavafen.bettingtips.activity;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavafen.bettingtips.R;

import java.util.ArrayList;

/**
 * Binds MatchDetails rows. Non-VIP rows get truncated, blurred match and country text, and tapping
 * them is forwarded to MainActivityInterface.
 */
public class MainActCustomBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<MatchDetails> matchDetailsArray;

    private Context ctx;

    /**
     * Reference used to keep track of the "onButtonClickListener" interface.
     */
    MainActivityInterface mainActivityInterface;

    public MainActCustomBaseAdapter(Context ctx, ArrayList<MatchDetails> matchDetailsArray,
                                    MainActivityInterface mainActivityInterface) {
        this.matchDetailsArray = matchDetailsArray;
        mInflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.mainActivityInterface = mainActivityInterface;
    }

    public int getCount() {
        return matchDetailsArray.size();
    }

    public Object getItem(int position) {
        return matchDetailsArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class ViewHolder {
        TextView country;
        TextView match;
        TextView txtTip;
        ImageView flag;
        TextView date;
        TextView odd;
        TextView result;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Read once per bind and captured by the click listener below, so the listener always uses
        // this row's state.
        final int blurred = matchDetailsArray.get(position).getBlurred();
        String country_name;
        String team_one;
        String team_two;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.single_tip_row_view, parent, false);
            holder = new ViewHolder();

            holder.country = convertView.findViewById(R.id.country);
            holder.match = convertView.findViewById(R.id.match);
            holder.txtTip = convertView.findViewById(R.id.tip);
            holder.flag = convertView.findViewById(R.id.flag);
            holder.date = convertView.findViewById(R.id.date);
            holder.odd = convertView.findViewById(R.id.odd);
            holder.result = convertView.findViewById(R.id.result);

            convertView.setTag(holder);

        } else {
            // just reuse the already inflated view and don't inflate it all over again
            holder = (ViewHolder) convertView.getTag();
        }

        // data extraction logic
        team_two = "Away";
        // Splits on every '-'; only the first two parts are used, so "A - B" gives "A" and "B".
        // With no '-' or a null match, splitArr[1] or split throws, giving "Home" and "Away".
        try {
            String match = matchDetailsArray.get(position).getMatch();
            String[] splitArr = match.split("-");
            team_one = splitArr[0].trim();
            team_two = splitArr[1].trim();

        } catch (Exception ex) {
            // if the match can't be split, "Home" (and "Away" if not set) are displayed by default
            team_one = "Home";
        }
        country_name = matchDetailsArray.get(position).getCompetition();

        // Non-VIP names are cut to MATCH_MAX_CHAR characters: a 20-character name keeps its first
        // 15. Country names are cut to 7.
        team_one = (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) ? team_one : team_one.substring(0, Math.min(team_one.length(), Constants.MATCH_MAX_CHAR));
        team_two = (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) ? team_two : team_two.substring(0, Math.min(team_two.length(), Constants.MATCH_MAX_CHAR));
        country_name = (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) ? country_name : country_name.substring(0, Math.min(country_name.length(), 7));

        // setting match
        holder.match.setText(team_one + " - " + team_two);
        holder.match.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_MATCH_TXT_SZ);
        holder.match.setTextColor(ctx.getResources().getColor(R.color.team_color));
        // set the country name/match
        holder.country.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_GENERAL_INFO_TXT_SZ);
        holder.country.setText(country_name);
        // setting tip
        holder.txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_TIP_TXT_SZ);

        holder.txtTip.setText(Utils.translateTip(ctx, matchDetailsArray.get(position).getMatch(), matchDetailsArray.get(position).getTip(),
                blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT));


        // setting result
        holder.result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_GENERAL_INFO_TXT_SZ);
        // Non-VIP rows show the unlock prompt in bold in place of the score.
        if (blurred != Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {
            // there is no special checking, in case the user doesn't have the vip, the message displayed reads "unlock vip"
            holder.result.setText(ctx.getString(R.string.unlock_vip));

            holder.result.setTypeface(null, Typeface.BOLD);

        } else {// if the matches are allowed to be seen, show the score once the match is played
            holder.result.setText((matchDetailsArray.get(position).getResult().equals(Constants.STATUS_QUESTION_MARK_AKA_NOT_PLAYED)) ? "" : "Score: " + matchDetailsArray.get(position).getResult());
            holder.result.setTypeface(null, Typeface.NORMAL);
        }

        holder.result.setTextColor(ctx.getResources().getColor(R.color.result_color));

        // setting date ex: aug 28
        holder.date.setText(Utils.getDate(matchDetailsArray.get(position).getMonthDayMatchNb()));
        // setting flag
        holder.flag.setImageResource(matchDetailsArray.get(position).getFlag());
        holder.odd.setText(matchDetailsArray.get(position).getOdd());// the odd visible is the same, regardless of user's vip or NOT vip status
        holder.odd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_ODD_TXT_SZ);
        holder.odd.setTextColor(ctx.getResources().getColor(R.color.light_blue_accent));
        if (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {
            // Here, we set the odd colour depending on the status of the match/tip
            if (matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_NOK_AKA_TIP_LOST))
                holder.odd.setTextColor(ctx.getResources().getColor(R.color.odd_lost_color));
            else if (matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_OK_AKA_TIP_WON))
                holder.odd.setTextColor(ctx.getResources().getColor(R.color.odd_win_color));
            else
                holder.odd.setTextColor(ctx.getResources().getColor(R.color.odd_pending_color));
        } else {
            // For non-VIP rows both won and lost tips get the win colour, so the outcome cannot be
            // read from the odd colour.
            if (matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_NOK_AKA_TIP_LOST) ||
                    matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_OK_AKA_TIP_WON))
                holder.odd.setTextColor(ctx.getResources().getColor(R.color.odd_win_color));
            else
                holder.odd.setTextColor(ctx.getResources().getColor(R.color.odd_pending_color));
        }

        if (blurred != Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {// if the user hasn't bought the VIP, blur the text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // software layer so that the blur mask filter gets drawn
                holder.match.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.country.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            float textSize = holder.match.getTextSize();
            // The blur radius equals the text size in pixels; for example 17dip at density 2 gives
            // a 34px radius, which makes the text unreadable.
            BlurMaskFilter blurFilter = new BlurMaskFilter(textSize, BlurMaskFilter.Blur.NORMAL);
            holder.match.getPaint().setMaskFilter(blurFilter);

            float textSizeCountry = holder.country.getTextSize();
            BlurMaskFilter blurFilterCountry = new BlurMaskFilter(textSizeCountry, BlurMaskFilter.Blur.NORMAL);
            holder.country.getPaint().setMaskFilter(blurFilterCountry);
        } else {// a recycled view may still carry a non-VIP row's blur
            holder.match.getPaint().setMaskFilter(null);
            holder.country.getPaint().setMaskFilter(null);
        }
        // The listener is reassigned on every bind so a recycled view never keeps a previous row's
        // blurred state. Clicks on VIP rows do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (blurred != Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {
                    // we use the "clicked" parameter just as a fake one for this class
                    mainActivityInterface.onButtonClickListener(false);
                }
            }
        });
        return convertView;
    }

}
