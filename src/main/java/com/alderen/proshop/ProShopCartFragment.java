package com.alderen.proshop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.adapter.ProShopCartReceiptAdapter;
import com.alderen.helper.PrefManager;
import com.alderen.model.ProShopSettings;
import com.alderen.model.ProShopStudent;

import java.math.BigDecimal;
import java.util.List;

/**
 * The cart: every item and student row stored for this device and school, the sub-total, and the
 * convenience fee worked out from the "pro_shop_setting" argument, which must be present.
 */
public class ProShopCartFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept after the view is built so the checkout tap can refuse an empty cart.
     */
    private List<ProShopStudent> list;
    private double fee;
    private double total;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_shop_cart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String schoolId = PrefManager.getInstance(ProShopActivity.getInstance()).getString("com.alderen.jjTKD.SAVED_SCHOOL");
        // Only rows stored under this device's token and the saved school count.
        list = AppController.getInstance().getDbAccess()
                .getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), schoolId);

        RecyclerView rvCart = view.findViewById(R.id.rv_cart_items);
        rvCart.setLayoutManager(new LinearLayoutManager(ProShopActivity.getInstance()));
        rvCart.setAdapter(new ProShopCartReceiptAdapter(list));

        // There is one row per student per item, so an item bought for two students adds its price
        // twice.
        double subTotal = 0;
        for (ProShopStudent student : list) {
            subTotal += student.getPrice();
        }

        // Same rule as the other checkouts: a flat shop fee wins over a percentage of the
        // sub-total; the sub-total is then grossed up to cover the Stripe fee, rounded up to the
        // cent, and the fee shown is everything above the sub-total.
        ProShopSettings settings = getArguments().getParcelable("pro_shop_setting");
        if (settings.getSettingDollarAmount() > 0) {
            fee = settings.getSettingDollarAmount();
        } else if (settings.getSettingPercentage() > 0) {
            fee = subTotal * (settings.getSettingPercentage() / 100.0);
        } else {
            fee = 0.0;
        }
        // The shop fee is added after the division, so it is not grossed up itself. For example,
        // 50.00 with 0.30 and 2.9% gives 50.30 / 0.971 = 51.8023.
        total = ((subTotal + settings.getStripeDollarAmount()) / (1 - (settings.getStripePercentage() / 100))) + fee;
        // Rounds away from zero at the cent, so 51.8023 becomes 51.81, never 51.80.
        total = BigDecimal.valueOf(total).setScale(2, BigDecimal.ROUND_UP).doubleValue();
        // The fee is recomputed so that sub-total plus fee equals the total exactly. In the
        // example it is 1.81, the Stripe part and the shop fee together.
        fee = total - subTotal;

        TextView tvSubTotal = view.findViewById(R.id.tv_sub);
        TextView tvConFee = view.findViewById(R.id.tv_convenience_fee);
        TextView tvTotal = view.findViewById(R.id.tv_total);
        tvSubTotal.setText("$" + String.format("%.2f", subTotal));
        tvConFee.setText("$" + String.format("%.2f", fee));
        tvTotal.setText("$" + String.format("%.2f", total));

        view.findViewById(R.id.tv_checkout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checkout:
                // An empty cart has nothing to order.
                if (list.size() > 0) {
                    Bundle args = new Bundle();
                    // The checkout shows these values as given and does not compute them again.
                    args.putDouble("con_fee", fee);
                    args.putDouble("total", total);
                    ProShopActivity.getInstance()._proShopManager.switchTo(ProShopCheckoutFragment.class,
                            args, 0, 0);
                }
                break;
        }
    }
}
