/*
 * Withdrawal screen: main wires the button and loads the balance through
 * CommonHttpUtil.getBalance, and a successful setCash clears the amount field and loads the
 * balance again so the shown figure follows the server.
 */
package com.pelbelia.common.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.R;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;

/**
 * 提现：显示余额，输入金额提交
 */
public class CashActivity extends AbsActivity {

    private TextView mBalance;
    private EditText mMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash;
    }

    @Override
    protected void main() {
        setTitle(getString(R.string.cash));
        mBalance = findViewById(R.id.balance);
        mMoney = findViewById(R.id.money);
        findViewById(R.id.btn_cash).setOnClickListener(v -> cash());
        loadBalance();
    }

    private void loadBalance() {
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The balance is read from the "coin" field of the first JSON item; any other
                // code, or an empty info array, shows the server message instead.
                if (code == 0 && info.length > 0) {
                    mBalance.setText(JSON.parseObject(info[0]).getString("coin"));
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void cash() {
        String money = mMoney.getText().toString().trim();
        // Input made only of whitespace is empty after trim and sends no request.
        if (money.isEmpty()) {
            ToastUtil.show(R.string.cash_input_money);
            return;
        }
        CommonHttpUtil.setCash(money, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The server message is shown for success and failure alike.
                ToastUtil.show(msg);
                if (code == 0) {
                    mMoney.setText("");
                    loadBalance();
                }
            }
        });
    }
}
