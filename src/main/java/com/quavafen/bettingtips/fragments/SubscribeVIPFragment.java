/*
 * Shows the VIP purchase buttons, each labelled with a plan name and a price, and sends a tap to
 * the host activity's buyProduct with that plan's billing SKU. Prices start as placeholder text.
 * The host replaces them through updateProductsPricesSubs or updateProductsPricesInApp, which
 * store the strings and then post a relabel onto the UI thread. Relabelling skips any button that
 * is still null, so prices that arrive before onCreateView are kept in the fields and applied when
 * the view is built.
 */
package com.quavafen.bettingtips.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.quavafen.bettingtips.R;
import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.MainActivityInterface;
import com.quavafen.bettingtips.activity.Utils;

public class SubscribeVIPFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; every click handler calls buyProduct through it.
     */
    private MainActivityInterface mainActInterface;

    Button oneMonth;
    Button sixMonths;
    Button threeMonths;
    Button oneYear;
    Button unlimitedVIP;

    /**
     * Shown until the host supplies a real price, so a fresh button reads its label, a newline,
     * then "Price: Click here for the price!".
     */
    String vip1MonthPrice = "Click here for the price!";
    String vip3MonthsPrice = "Click here for the price!";
    String vip1YearPrice = "Click here for the price!";
    String vip6MonthsPrice = "Click here for the price!";
    String unlimitedVIPPrice = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theFragmentLayout = inflater.inflate(R.layout.fragment_subscribe_vip, container, false);
        oneMonth = theFragmentLayout.findViewById(R.id.buttonOneMonth);
        threeMonths = theFragmentLayout.findViewById(R.id.buttonThreeMonths);
        oneYear = theFragmentLayout.findViewById(R.id.buttonOneYear);
        sixMonths = theFragmentLayout.findViewById(R.id.buttonSixMonths);
        // Applies whatever prices are already stored, including any that arrived before the view
        // existed.
        updateButtonTextWithPrices();

        if(null != oneMonth) {
            oneMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct(Constants.BillingSKUs.SUBS_VIP_1_MONTH);
                }
            });
        }

        if(null != threeMonths) {
            threeMonths.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct(Constants.BillingSKUs.SUBS_VIP_3_MONTHS);
                }
            });
        }

        if(null != sixMonths) {
            sixMonths.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct(Constants.BillingSKUs.SUBS_VIP_6_MONTHS);
                }
            });
        }

        if(null != oneYear) {
            oneYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct(Constants.BillingSKUs.SUBS_VIP_1_YEAR);
                }
            });
        }

        // Its handler and its text are set only when unlimitedVIP is non-null.
        if(null != unlimitedVIP) {
            unlimitedVIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct(Constants.BillingSKUs.UNLIMITED_VIP_SKU);
                }
            });
        }

        return theFragmentLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement MainActivityInterface, because purchases go through it; any
        // other host fails fast here.
        if (context instanceof MainActivityInterface) {
            mainActInterface = (MainActivityInterface) context;
        } else {
            throw new RuntimeException(context
                    + " must implement MainActivityInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActInterface = null;
    }

    /**
     * The arguments map in order to the 1-, 3-, 6- and 12-month plans. The fields are assigned
     * before the relabel is posted, so the Runnable reads the new values.
     */
    public void updateProductsPricesSubs(String p1, String p3, String p6, String p12) {
        vip1MonthPrice = p1;
        vip3MonthsPrice = p3;
        vip6MonthsPrice = p6;
        vip1YearPrice = p12;

        // runOnUiThread allows callers on any thread; from the UI thread it runs at once.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateButtonTextWithPrices();
            }
        });
    }

    /**
     * Stores the one-time purchase price, which is shown in parentheses rather than after
     * "Price:".
     */
    public void updateProductsPricesInApp(String p) {
        unlimitedVIPPrice = p;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateButtonTextWithPrices();
            }
        });
    }

    private void updateButtonTextWithPrices() {
        // getString throws when the fragment is not attached, so failures are logged and the
        // buttons keep their old text.
        try {
            if(null != oneMonth)
                oneMonth.setText(getString(R.string.one_month) + "\n" + "Price: " + vip1MonthPrice);
            if(null != sixMonths)
                sixMonths.setText(getString(R.string.six_months) + "\n" + "Price: " + vip6MonthsPrice);
            if(null != threeMonths)
                threeMonths.setText(getString(R.string.three_months) + "\n" + "Price: " + vip3MonthsPrice);
            if(null != oneYear)
                oneYear.setText(getString(R.string.one_year) + "\n" + "Price: " + vip1YearPrice);
            if(null != unlimitedVIP)
                unlimitedVIP.setText(getString(R.string.unlimited_vip) + "\n" + "(" + unlimitedVIPPrice + ")");
        } catch (Exception ee) {
            Utils.logMessage("Exception in updateButtonTextWithPrices:" + ee.getMessage(), null);
        }
    }

}
