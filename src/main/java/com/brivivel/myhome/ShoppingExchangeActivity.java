/*
 * Shows one item to buy or to exchange for points, lets the user choose a quantity, and submits
 * the order. onCreate takes the item and the mode from the intent extras, and initView fills the
 * labels and sets calculate_price. The plus and minus buttons rescale the total from that price.
 * SubmitTask sends the item id, the quantity and either the price or the points, and a successful
 * reply shows a dialog with the returned address.
 */
package com.brivivel.myhome;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.vo.ShoppingVO;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingExchangeActivity extends BaseActivity {
	public static final String TAG = ShoppingExchangeActivity.class
			.getSimpleName();

	private ImageView minus_btn;

	private ImageView plus_btn;

	private TextView title;

	private TextView price;

	private TextView total_pay;

	private TextView count;

	private TextView unit;
	private TextView unit2;

	private TextView submit_btn;

	private ShoppingVO vo = new ShoppingVO();

	private String id;

	private String type = "0"; // 0 是购物， 1 是兑换， 默认是购物

	/**
	 * Per-unit amount behind every total: the discounted price in buy mode or the points value
	 * otherwise, set once by initView.
	 */
	double calculate_price = 0;

	/**
	 * Totals always get two decimals, e.g. 12.5 × 3 becomes "37.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	
	private String address; 

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int num = 1;
		switch (v.getId()) {
		case R.id.submit_btn:// 购买或兑换
			new SubmitTask().execute();
			break;
		// The count never drops below 1, so a click at 1 is ignored; at 3 with calculate_price
		// 12.5 it becomes 2 and the total "25.00".
		case R.id.minus_btn:
			num = Integer.parseInt(count.getText().toString());
			if (num != 1) {
				num--;
				count.setText(String.valueOf(num));
				total_pay.setText(df.format(calculate_price * num));
			}
			break;
		// There is no upper bound; e.g. going from 2 to 3 with calculate_price 80 shows "240.00".
		case R.id.plus_btn:
			num = Integer.parseInt(count.getText().toString());
			num++;
			count.setText(String.valueOf(num));
			total_pay.setText(df.format(calculate_price * num));
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shopping_exchange);
		super.onCreate(savedInstanceState);
		// A serialized "vo" extra replaces the empty default ShoppingVO, and a "type" extra
		// overrides the default buy mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getSerializable("vo") != null) {
				vo = (ShoppingVO) bundle.getSerializable("vo");
			} else {
				bundle.getString("id");
			}
			if (bundle.getString("type") != null) {
				type = bundle.getString("type");
			}
		}
		initView();
	}

	@Override
	protected void addWidgetEventListener(View v) {
		super.addWidgetEventListener(v);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(minus_btn);
		addWidgetEventListener(plus_btn);
		addWidgetEventListener(submit_btn);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		minus_btn = (ImageView) findViewById(R.id.minus_btn);
		plus_btn = (ImageView) findViewById(R.id.plus_btn);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		total_pay = (TextView) findViewById(R.id.total_pay);
		count = (TextView) findViewById(R.id.count);
		unit = (TextView) findViewById(R.id.unit);
		unit2 = (TextView) findViewById(R.id.unit2);
		submit_btn = (TextView) findViewById(R.id.submit_btn);

	}

	/**
	 * Needs the view fields assigned by initWidgetProperty, and vo's number strings must parse, or
	 * parseDouble throws.
	 */
	private void initView() {
		title.setText(vo.getName());
		TextView titleTextView = (TextView) this.findViewById(R.id.t_service);
		
		if ("0".equals(type)) {
			titleTextView.setText(getResources().getString(R.string.buy));
			// Price "100" with discount "0.8" gives 80.0, which String.valueOf shows unformatted
			// as "80.0".
			calculate_price = Double.parseDouble(vo.getPrice())* Double.parseDouble(vo.getDiscount()); 
			
			price.setText(String.valueOf(calculate_price));
			unit.setText("元");
			submit_btn.setText("购买");
		} else {
			titleTextView.setText(getResources().getString(R.string.exchange));
			
			calculate_price = Double.parseDouble(vo.getPoints());
			price.setText(vo.getPoints());
			unit.setText("分");
			submit_btn.setText("兑换");
		}
		unit2.setText(unit.getText());
		count.setText("1");
		// The count starts at 1, so the total copies the price text as it is; only a later plus or
		// minus click switches it to two decimals.
		total_pay.setText(price.getText().toString());
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs the order request off the UI thread behind a progress dialog; the reply is a JSON
	 * string, or null on network failure.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String money = "";
			String points = "";
			// Only one of money or points is filled and the other stays empty; the quantity is
			// read from the count label when the request is sent.
			if ("0".equals(type)) {
				money = vo.getPrice();
			} else {
				points = vo.getPoints();
			}
			return HttpRequestHelper.buyGood(context, vo.getId(),
					count.getText().toString(), money, points);
		}

		@Override
		protected void onPostExecute(String result) {
			if (ShoppingExchangeActivity.this != null) {
				hideProgressDialog();
				// Resultcode "0" means success, "-101" shows a not-enough-points message, and any
				// other code shows resultinfo.errmsg.
				if (result == null) {
					CommonUtils.showToast(context, R.string.network_error);
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String resultcode = jo.optString("resultcode");
						if (!"0".equals(resultcode)) {
							if("-101".equals(resultcode)){
								CommonUtils.showToast(context, "您的积分不够");
							}else{
							JSONObject resultinfo = jo
									.getJSONObject("resultinfo");
							CommonUtils.showToast(context,	resultinfo.optString("errmsg"));
							}
						} else {
							// RESULT_OK below tells a caller that started this screen for a result
							// that the order succeeded.
							JSONObject obj = jo.getJSONObject("resultinfo").getJSONObject("obj");
							address = obj.optString("Address");
							showShoppingOKDialog(address, R.color.pink_color);
							
							setResult(RESULT_OK);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and no message reaches the user.
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}

	}

}
