/*
 * Shows an overseas checkout screen: order number and time, the price with its currency symbol,
 * and a selectable list of payment modes taken from the trade info, all colored from skinMaps and
 * labeled from a localized string array. Checking a row stores its Paymodes, and the continue
 * button opens AbroadPayActivity with that mode and the trade info. When that activity returns
 * result code 16, the fragment queries the backend order state in a chain of AsyncTasks, two
 * seconds apart. The chain runs until success, a non-2005 error or TIME_LIMITE, then shows a
 * status dialog or reports to LePay. taskAlive is the flag that onActivityResult and onDestroy use
 * to stop the chain.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result.ResultConstant;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 国外收银台界面
 */
public class AbroadCashierFragment extends BaseFragment
{
    /**
     * Polling guard. It is set true only when polling starts in onActivityResult, and cleared at
     * every activity result and in onDestroy. loopCheck returns at once while it is false, so a
     * pending query cannot schedule another one.
     */
    private boolean taskAlive;

    /**
     * 当前选择/默认的支付对象
     */
    private Paymodes mPaymodes;

    /**
     * 上下文，也用于广播当前支付状态
     */
    private Context context;

    /**
     * http请求工具
     */
    private CardPayHelper cardPayHelper;

    /**
     * 加载数据等待的Dialog
     */
    private Dialog mLoadingDialog;

    /**
     * 提示用户操作的dialog
     */
    private Dialog mTipDialog;

    /**
     * 标题key
     */
    public static final String titleTAG = "titleTAG";

    /**
     * 轮询查询后台支付结果开始时间
     */
    private long mTime;

    /**
     * 轮训查询后台支付结果的时间，超过这个时间将直接失败
     */
    private long TIME_LIMITE;

    /**
     * mLoading后面转圈圈的
     */
    private ProgressBar pb_progress;
    /**
     * 支付按钮
     */
    private Button btn_continue;
    /**
     * Localized labels read in onCreate; all screen text goes through getStringByLang by index. In
     * this class 0 is the title, 4 the idle button text, 5 the button text while loading, 12 the
     * button text after success, 6 the failure title, 7 the dialog button, 8, 9 and 13 the success
     * dialog, and 14 the cancel dialog.
     */
    private String[] wordZH;

    /**
     * context is the hosting activity. It must be set first because CardPayHelper, the loading
     * dialog and every ResourceUtil lookup need it, and showStatusDialog later casts it back to
     * Activity.
     */
    @Override
    public void onCreate(@Nullable
    Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        cardPayHelper = new CardPayHelper(context, contextKey);
        mLoadingDialog = new MProgressDialog(context);
        // A non-cancelable dialog keeps the user from dismissing the wait while polling; only
        // showLoading(false, ...) closes it.
        mLoadingDialog.setCancelable(false);
        // Every later getStringByLang call indexes this array, so it must hold at least 15
        // entries, since index 14 is the highest used.
        wordZH =
                getResources().getStringArray(ResourceUtil.getArrayIdResouce(context, "boardCashierUI_ZH_US"));
    }

    @Override
    public int getLayoutResourceId()
    {
        return ResourceUtil.getLayoutResource(context, "lepay_fragment_board_cashier");
    }

    /**
     * Binds order data, the payment list, the continue button and the action bar, then applies
     * skin colors. Every color goes through Color.parseColor on a skinMaps value, which throws on
     * a null or unparseable string, so each key read here must be present and valid.
     */
    @Override
    public void initView()
    {
        super.initView();
        // mWatingTime is treated as seconds. For example 30 becomes 30000 ms. A value of 0 or 1
        // falls back to 20000 ms, so the poll never gets less than 20 s.
        if (config.mWatingTime > 1)
        {
            TIME_LIMITE = config.mWatingTime * 1000L;
        }
        else
        {
            TIME_LIMITE = 20000;
        }

        pb_progress =
                (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "pb_progress"));
        ListView listView =
                (ListView) findViewById(ResourceUtil.getIdResource(context, "lv_pay_type"));
        TextView tv_yilianTitle =
                (TextView) findViewById(ResourceUtil.getIdResource(context, ""));
        TextView tv_tipOrderDate =
                (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_tip_order_date"));
        TextView tv_price_tip =
                (TextView) findViewById(ResourceUtil.getIdResource(context, ""));
        TextView tv_price =
                (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_price"));
        TextView tv_price_no =
                (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_price_no"));
        TextView tv_orderId =
                (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_order_id"));
        TextView tv_orderDate =
                (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_order_date"));

        tv_orderId.setText(mTradeInfo.getMerchant_no());
        tv_orderDate.setText(mTradeInfo.getOrder_time());

        btn_continue = (Button) findViewById(ResourceUtil.getIdResource(context, "btn_continue"));

        // The adapter reads mTradeInfo.getPaylist() once in its constructor, so the list must
        // already be in the trade info here.
        listView.setAdapter(new PayTypeAdapter());

        // A null or empty price shows as "0.00". The symbol gets a trailing space so it stays
        // apart from the amount in the next view.
        String price = mTradeInfo.getPrice();
        tv_price.setText(mTradeInfo.getCurrency_symbol() + " ");
        tv_price_no.setText(TextUtils.isEmpty(price) ? "0.00" : price);

        btn_continue.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Blocks taps for one second so a double tap cannot start AbroadPayActivity twice.
                btn_continue.setClickable(false);

                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        btn_continue.setClickable(true);
                    }
                }, 1000);

                // mPaymodes is set only by a row's check box listener. The first row is checked
                // when it first renders, so this is normally non-null once the list shows at least
                // one row, and stays null when the pay list is empty.
                if (mPaymodes == null)
                {
                    Toast.makeText(context, "choose pay type!", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    // 进入具体对应支付方式处理界面
                    Intent intent = new Intent(context, AbroadPayActivity.class);
                    intent.putExtra("PaymodesTAG", mPaymodes);
                    intent.putExtra("TradeinfoTAG", mTradeInfo);
                    intent.putExtra(titleTAG, getStringByLang(0));
                    intent.putExtra("LangTag", mETypeCY);
                    // Request code 6; onActivityResult does not check the request code and acts on
                    // the result code alone.
                    startActivityForResult(intent, 6);

                }

            }
        });

        // title处理
        LePayActionBar bar =
                (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(),
                        "lepay_actionbar"));
        // A configured payment center title overrides localized title 0.
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle))
        {
            bar.setTitle(config.lepaymentCenterTitle);
        }
        else
        {
            bar.setTitle(getStringByLang(0));
        }

        // Back reports CANCEL through LePay before finishing, so the caller always gets a result
        // for this path.
        bar.setLeftButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LePay.getInstance(getActivity()).finishPay(contextKey, ELePayState.CANCEL, "");
                getActivity().finish();
            }
        });

        bar.setRightButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Labels come from indices 1 to 4; the button text set here is the same idle text that
        // showLoading restores.
        tv_yilianTitle.setText(getStringByLang(1));
        tv_tipOrderDate.setText(getStringByLang(2));
        tv_price_tip.setText(getStringByLang(3));
        btn_continue.setText(getStringByLang(4));

        // 最外边背景颜色
        findViewById(ResourceUtil.getIdResource(context, "ll_container")).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        // 订单号
        findViewById(ResourceUtil.getIdResource(context, "ll_order_id")).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        // 订单日期
        findViewById(ResourceUtil.getIdResource(context, "ll_order_date")).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        // 支付方式列表背景色
        listView.setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        // 标题状态栏文字颜色
        ((TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"))).setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        // 底部付款栏背景色
        findViewById(ResourceUtil.getIdResource(context, "")).setBackgroundColor(Color.parseColor(skinMaps.get("footPriceColor")));
        // 标题文字颜色
        tv_yilianTitle.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        // 支付页面对应标题颜色
        tv_tipOrderDate.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        // 支付页面对应下方文字颜色（号码，time）
        tv_orderId.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        tv_orderDate.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        // 按钮背景色
        btn_continue.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
        // 按钮字体颜色
        btn_continue.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
        // 价格提示颜色
        tv_price_tip.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
        // 价钱颜色
        tv_price.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));
        tv_price_no.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));

    }

    /**
     * Plain array index with no bounds check; an index past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getStringByLang(int index)
    {
        return wordZH[index];

    }

    /**
     * 根据传入的样式获取 当前 日期
     * 
     * @param style
     * @return
     */
    private String getCurrentDate(String style)
    {
        // A null or empty pattern returns "" rather than letting SimpleDateFormat reject it.
        // Locale.ENGLISH keeps month and day names in English whatever the device locale.
        if (TextUtils.isEmpty(style))
            return "";
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat(style, Locale.ENGLISH);
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Caches one row's views. The constructor also paints the row background and name color, so
     * the skin is applied once per inflated row, not on each rebind.
     */
    private class ViewHolder
    {
        View parent;
        ImageView iv_icon;
        TextView tv_name;
        RelativeLayout rl_four;
        RelativeLayout rl_two;
        /** 只有一张卡图片时显示 */
        ImageView iv_paypal;
        CheckBox cb_choice;
        View view_line;

        public ViewHolder(View view)
        {
            this.parent = view;
            // This local refers to the same view as the field and only serves the lookups below.
            View parent = view;
            //外部layout背景色
            parent.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
            iv_icon = (ImageView) parent.findViewById(ResourceUtil.getIdResource(context, "iv_pay_type_card"));
            tv_name = (TextView) parent.findViewById(ResourceUtil.getIdResource(context, "tv_pay_type_card"));
            tv_name.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
            // rl_four holds four card logos, rl_two holds two, and iv_paypal holds one wide image;
            // getView leaves exactly one of these visible, chosen by how many URLs card_url has.
            rl_four = (RelativeLayout) parent.findViewById(ResourceUtil.getIdResource(context, "rl_four"));
            rl_two = (RelativeLayout) parent.findViewById(ResourceUtil.getIdResource(context, "rl_two"));
            iv_paypal = (ImageView) parent.findViewById(ResourceUtil.getIdResource(context, "iv_paypal"));
            cb_choice = (CheckBox) parent.findViewById(ResourceUtil.getIdResource(context, "cb_pay_type_card"));
            view_line = parent.findViewById(ResourceUtil.getIdResource(context, "view_line"));
        }
    }

    /**
     * Adapter over the trade info's pay list. mChoice is the index of the checked row, and the
     * check box listeners copy the checked row's mode into mPaymodes, which the continue button
     * reads.
     */
    private class PayTypeAdapter extends BaseAdapter
    {
        private final LayoutInflater inflater;

        private final List<Paymodes> pays;

        /**
         * Starts at 0 so the first payment mode is preselected.
         */
        private int mChoice = 0;

        public PayTypeAdapter()
        {
            inflater = LayoutInflater.from(context);
            pays = mTradeInfo.getPaylist();
        }

        @Override
        public int getCount()
        {
            // A null pay list shows as an empty list instead of failing.
            return pays == null ? 0 : pays.size();
        }

        @Override
        public Object getItem(int position)
        {
            return pays.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Paymodes mode = pays.get(position);

            final ViewHolder holder;
            // Inflates and tags a holder only for a new row; recycled rows reuse the holder stored
            // in the tag.
            if (convertView == null)
            {
                convertView =
                        inflater.inflate(ResourceUtil.getLayoutResource(context,
                                "lepay_board_lv_item_card"), parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibilities are reset on every bind because a recycled row may still have groups
            // hidden for the previous mode it showed.
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.rl_four.setVisibility(View.VISIBLE);
            holder.rl_two.setVisibility(View.VISIBLE);
            holder.iv_paypal.setVisibility(View.VISIBLE);

            // The last row hides its divider. With 3 modes, positions 0 and 1 show a line and
            // position 2 does not.
            if (getCount() - 1 == position)
            {
                holder.view_line.setVisibility(View.GONE);
            }
            else
            {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            // 加载图标
            if (!TextUtils.isEmpty(mode.getIcon_url()))
            {
                final ViewHolder finalHolder = holder;
                // The icon loads on a ThreadUtil worker at 40 by 40, and BitmapUtils gets the
                // ImageView itself as its target.
                ThreadUtil.exec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BitmapUtils.loadBitmap(mNetworkManager, context, mode.getIcon_url(), 40, 40,
                                finalHolder.iv_icon);
                    }
                });
            }
            else
            {
                holder.iv_icon.setVisibility(View.GONE);
            }

            // 加载文字

            if (!"102".equals(mode.getPay_type()))
            {
                holder.tv_name.setText("" + mode.getName());
            }
            else
            {
                holder.tv_name.setVisibility(View.GONE);
            }

            // 这里选择第一个
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind so it captures this row's mode. Checking
            // stores the mode as the current choice and loads the skin's checkedBoxImg at 20 by 20
            // as the box image. Unchecking restores the local unchecked drawable.
            holder.cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        mPaymodes = mode;
                        ThreadUtil.exec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 当前勾选图标
                                BitmapUtils.loadBitmapTB(mNetworkManager, context, skinMaps.get("checkedBoxImg"), 20, 20, finalHolder.cb_choice);
                            }
                        });

                    }
                    else
                    {
                        finalHolder.cb_choice.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
                    }
                }
            });

            // Only the row at mChoice is checked, and setting the others unchecked also resets
            // their box image through the listener. Single selection is kept by redrawing, not by
            // a RadioGroup.
            holder.cb_choice.setChecked(mChoice == position ? true : false);

            // A tap anywhere on the row selects it through setChoice, which rebinds all visible
            // rows.
            holder.parent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setChoice(position);
                }
            });
            // 处理信用卡图片：card_url之间以逗号分隔，按数量分别显示

            if (!TextUtils.isEmpty(mode.getCard_url()))
            {
                // Splits the comma-separated logo URLs; the count picks the layout. For example
                // "a,b" gives two entries and uses rl_two. One URL fills iv_paypal at 109 by 32,
                // two fill rl_two, and four fill rl_four, each logo at 47 by 30. Other counts, or
                // an empty card_url, leave all groups visible and load no logos.
                final String[] card_urls = mode.getCard_url().split(",");
                if (card_urls.length == 1)
                {
                    //只有paypal要单独处理
                    holder.rl_four.setVisibility(View.GONE);
                    holder.rl_two.setVisibility(View.GONE);
                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 109,
                                    32, finalHolder.iv_paypal);
                        }
                    });
                }
                else if (card_urls.length == 2)
                { // visa和mastercard
                    // Two URLs: index 0 goes to iv_visa1 and index 1 to iv_mastercard1, so the
                    // server's order sets which slot shows which logo.
                    holder.rl_four.setVisibility(View.GONE);

                    holder.iv_paypal.setVisibility(View.GONE);
                    final ImageView iv_visa =
                            (ImageView) holder.rl_two.findViewById(ResourceUtil.getIdResource(context, "iv_visa1"));
                    final ImageView iv_mastercard =
                            (ImageView) holder.rl_two.findViewById(ResourceUtil.getIdResource(context, "iv_mastercard1"));
                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 47, 30,
                                    iv_visa);
                        }
                    });
                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[1], 47, 30,
                                    iv_mastercard);
                        }
                    });
                }
                else if (card_urls.length == 4)
                {

                    // Four URLs fill rl_four in order: visa, mastercard, the third slot, then
                    // american express.
                    holder.rl_two.setVisibility(View.GONE);

                    holder.iv_paypal.setVisibility(View.GONE);

                    final ImageView iv_visa =
                            (ImageView) holder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_visa"));
                    final ImageView iv_mastercard =
                            (ImageView) holder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_mastercard"));
                    final ImageView iv_disc_ver =
                            (ImageView) holder.rl_four.findViewById(ResourceUtil.getIdResource(context, ""));
                    final ImageView iv_american_express =
                            (ImageView) holder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_american_express"));

                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 47, 30,
                                    iv_visa);
                        }
                    });

                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[1], 47, 30,
                                    iv_mastercard);
                        }
                    });

                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[2], 47, 30,
                                    iv_disc_ver);
                        }
                    });

                    ThreadUtil.exec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[3], 47, 30,
                                    iv_american_express);
                        }
                    });

                }

            }

            return convertView;
        }

        /**
         * Storing the index and calling notifyDataSetChanged re-runs getView for the visible rows.
         * The new row gets checked, which also updates mPaymodes through its listener.
         */
        public void setChoice(int position)
        {
            mChoice = position;
            notifyDataSetChanged();
        }
    }

    /**
     * 支付界面返回后的回执处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // taskAlive is cleared first so any earlier poll stops before a new one may start. Result
        // 16 records mTime as the poll start, shows the loading state and starts loopCheck. Result
        // 17 shows a CANCEL dialog only when hasShowPaySuccess is on, with index 14 as both title
        // and description. Any other result code does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        taskAlive = false;
        if (resultCode == 16)
        {
            // 需要轮询查询后台处理结果
            mTime = System.currentTimeMillis();
            taskAlive = true;
            showLoading(true, false);
            loopCheck();
        }
        else if (resultCode == 17 && config.hasShowPaySuccess)
        {
            showStatusDialog(ELePayState.CANCEL, getStringByLang(14), getStringByLang(14),
                    getStringByLang(7));
        }

    }

    /**
     * 显示loading等待对话框
     * 
     * @param show
     *        是否显示loading
     * @param success
     *        是否已支付成功
     */
    private void showLoading(boolean show, boolean success)
    {
        // Shows the blocking dialog, or dismisses it only if it is showing, so a second hide is
        // harmless.
        if (show)
        {
            mLoadingDialog.show();

        }
        else
        {
            if (mLoadingDialog.isShowing())
            {
                mLoadingDialog.dismiss();
            }
        }

        // 设置pb显示
        pb_progress.setVisibility(show ? View.VISIBLE : View.GONE);

        // Success takes precedence: the button shows index 12 whatever show is. Otherwise it shows
        // index 5 while loading and index 4 when idle.
        if (success)
        {
            btn_continue.setText(getStringByLang(12));
        }
        else
        {
            btn_continue.setText(show ? getStringByLang(5) : getStringByLang(4));
        }
    }

    @Override
    public void onDestroy()
    {
        // Clearing the flag makes the next loopCheck return, so a query still in flight runs to
        // its callback but schedules no further query.
        super.onDestroy();
        // 结束轮询
        taskAlive = false;
    }

    /**
     * 轮询执行查看支付结果逻辑
     */
    void loopCheck()
    {
        //若被取消则，则结束当前轮询查询
        if (!taskAlive)
        {
            // loopCheck runs one query per call and is called again only from onPostExecute. At
            // most one query runs at a time, and the loop is a chain of tasks rather than a timer.
            return;
        }
        // 已经查询超时，告诉用户查询失败
        if (System.currentTimeMillis() - mTime > TIME_LIMITE)
        {
            // Timeout is measured from mTime, set when polling began. With TIME_LIMITE at 20000 ms
            // and a 2 s sleep before each query, there are at most about ten queries, and fewer if
            // requests are slow.
            showLoading(false, false);
            showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(6), getStringByLang(7));
            return;
        }

        //继续轮询查询后台逻辑
        new AsyncTask<Void, Void, TaskResult<Bundle>>()
        {
            // Runs off the main thread. The 2 s sleep comes before every query, so the first query
            // goes out two seconds after AbroadPayActivity returns. An interrupted sleep is only
            // logged, and the query still runs.
            @Override
            protected TaskResult<Bundle> doInBackground(Void... params)
            {
                // 休息一会-在查询支付
                Message message = new Message();
                try
                {
                    try
                    {
                        Thread.sleep(2 * 1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Queries the order state by the LePay order number and merchant business id.
                    message =
                            mNetworkManager.createHwQueryOrderState(mTradeInfo.getLepay_order_no(),
                                    mTradeInfo.getMerchant_business_id(), null);
                }
                catch (LePaySDKException e)
                {
                    // On an exception this is still the empty Message made above: arg1 becomes -1
                    // and errormsg becomes empty. The Bundle then has no errorcode, so
                    // onPostExecute takes its final failure branch.
                    message.arg1 = -1;
                    message.getData().putString(ResultConstant.errormsg, "");
                    e.printStackTrace();
                }
                if (message == null)
                {
                    LOG.logI("");
                    return null;
                }
                TaskResult<Bundle> taskResult = new TaskResult<Bundle>();
                // arg1 0 means paid. Any other value hands the message's data Bundle, and its
                // errormsg as the description, to onPostExecute.
                if (message.arg1 == 0)
                {
                    LOG.logI("");
                    taskResult.setResultCode(true);
                }
                else
                {
                    LOG.logI("");
                    taskResult.setResultCode(false);
                    taskResult.setResult(message.getData());
                    taskResult.setDesc(message.getData().getString(ResultConstant.errormsg));
                }
                return taskResult;
            }

            @Override
            protected void onPostExecute(TaskResult<Bundle> taskResult)
            {
                super.onPostExecute(taskResult);
                // Runs on the main thread. On success the loading state ends with the success
                // button text. Then either the success dialog shows, or, when hasShowPaySuccess is
                // off, the OK result and price go straight to LePay and the activity finishes.
                if (taskResult.isOk())
                { // 支付成功
                    showLoading(false, true);
                    if (config.hasShowPaySuccess)
                    {
                        showStatusDialog(ELePayState.OK, getStringByLang(8),
                                getStringByLang(9), getStringByLang(12));
                    }
                    else
                    { // 不显示支付成功对话框，直接结束
                        LePay.getInstance(context).finishPay(contextKey, ELePayState.OK,
                                mTradeInfo.getPrice());
                        getActivity().finish();
                    }
                }
                else
                {
                    Bundle message = taskResult.getResult();
                    // errorcode 2005 calls loopCheck again, which re-checks the flag and the
                    // timeout, and the loading dialog stays up. Any other code, or no code, ends
                    // polling with the FAILT dialog.
                    if (message.containsKey(ResultConstant.errorcode))
                        if (message.getInt(ResultConstant.errorcode) == 2005)
                        { // 支付未完成，继续查询
                            loopCheck();
                        }
                        else
                        {
                            // 其他原因，结束查询
                            showLoading(false, false);
                            showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(6),
                                    getStringByLang(7));
                        }
                    else
                    {
                        // 其他原因，结束查询
                        showLoading(false, false);
                        showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(6),
                                getStringByLang(7));
                    }
                }
            }
        }.execute();
    }

    /**
     * 显示支付状态对话框
     */
    private void showStatusDialog(final ELePayState ePayStatus, String title,
            String descripton, String btnShow)
    {
        // Builds the dialog body from lepay_pay_status and fills it from the arguments. For OK the
        // description is replaced by a span built from index 13 and the trade price.
        View contentView =
                View.inflate(context,
                        ResourceUtil.getLayoutResource(context, "lepay_pay_status"), null);
        //三个状态图标
        final ImageView iv_state =
                (ImageView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_state_icon"));

        final TextView tv_state =
                (TextView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
        final TextView tv_stateDes =
                (TextView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
        final TextView tv_ok =
                (TextView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));
        // 设置对应的字
        tv_state.setText(title);
        tv_stateDes.setText(descripton);
        tv_ok.setText(btnShow);

        // OK and PAYED get the success icon; CANCEL, FAILT and WAITTING get the failure icon.
        switch (ePayStatus)
        {
        case OK:
            tv_stateDes.setText(StringUtil.textSpan1(context, getStringByLang(13), mTradeInfo.getPrice(), "", null));
            // 设置图标
            iv_state.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_chenggong"));
            break;
        case CANCEL:
            iv_state.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
            break;
        case FAILT:
            iv_state.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
            break;
        case WAITTING:
            iv_state.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
            break;
        case PAYED:
            iv_state.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_chenggong"));
            break;
        default:
            break;
        }

        // The close listener first broadcasts the state. For OK or PAYED it then reports the state
        // and price to LePay and finishes with RESULT_OK; for other states it only broadcasts.
        final LePayCustomDialog.Builder mTipDialogBuilder = new LePayCustomDialog.Builder(context);
        mTipDialogBuilder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener()
        {
            @Override
            public void onClick()
            {
                // 先广播
                sendEStatus(ePayStatus);
                if (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED)
                {
                    LePay.getInstance(context.getApplicationContext()).finishPay(contextKey,
                            ePayStatus, mTradeInfo.getPrice());
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }
        });
        mTipDialogBuilder.setContentView(contentView);
        final LePayCustomDialog mTipDialog = mTipDialogBuilder.create();
        // In effect, OK dismisses, reports to LePay and finishes with RESULT_OK. CANCEL and FAILT
        // only dismiss. WAITTING and PAYED dismiss, report their state to LePay and finish without
        // setting a result.
        tv_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (ePayStatus)
                {
                case OK:
                    mTipDialog.dismiss();
                    LePay.getInstance(context.getApplicationContext()).finishPay(contextKey,
                            ePayStatus, mTradeInfo.getPrice());
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                    break;
                case CANCEL:
                    mTipDialog.dismiss();
                case FAILT:
                    mTipDialog.dismiss();
                    break;
                case WAITTING:
                    mTipDialog.dismiss();
                case PAYED:
                    mTipDialog.dismiss();
                    LePay.getInstance(context.getApplicationContext()).finishPay(contextKey,
                            ePayStatus, mTradeInfo.getPrice());
                    ((Activity) context).finish();
                    break;
                default:
                    break;
                }
            }
        });

        // Outside touches cannot dismiss it, so the user leaves through the button or the close
        // control. The builder's own title is hidden because the body already shows the state
        // text.
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialogBuilder.getTv_Title().setVisibility(View.GONE);
        mTipDialog.show();
    }

    /**
     * Sends a broadcast whose action is the state's toString() and which carries no extras, so
     * receivers must register for that exact action string.
     */
    void sendEStatus(ELePayState ePayStatus)
    {
        Intent intent = new Intent();
        intent.setAction(ePayStatus.toString());
        context.sendBroadcast(intent);
    }

}
