/*
 * Shows a rider's order statistics for a chosen time range and lets the user switch ranges with a
 * wheel picker. loadData posts the selected range id with code 1, and the reply is bound into the
 * layout. Tapping the filter text first fetches the list of ranges with code 2, fills the picker
 * and shows it. Picking a range stores its id, updates the label and reloads the statistics, so
 * selectedCardId is the state both paths share.
 */
package com.velmevia.yxtms.own;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.bean.FormCardBean;
import com.velmevia.yxtms.bean.OrderCountBean;
import com.velmevia.yxtms.util.JsonUtils;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderCountFragment extends CodeHandlingFragment implements View.OnClickListener {

	private OptionsPickerView filterPicker;
	/**
	 * Range id sent before the user has picked anything.
	 */
	private String selectedCardId = "1";
	private List<FormCardBean> cardList;
	private ViewDataBinding binding;

	@Override
	protected int getLayoutRes() {
		// No layout resource is given; the content view comes from data binding in
		// getCustomContentView.
		return 0;
	}

	@Override
	protected View getCustomContentView() {
		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.lay_order_count, null, false);
		return binding.getRoot();
	}

	@Override
	protected void setupViews() {
		setTitle("接单统计");
		setClickListenerByIds(this, R.id.tv_order_screen);
		initFilterPicker();
	}

	private void initFilterPicker() {
		filterPicker = new OptionsPickerBuilder(
				getContext(),
				(options1, options2, options3, v) -> {
					// options1 is the row index into cardList, which the code 2 reply filled
					// before the picker was shown.
					String item = cardList.get(options1).cardItemName;
					selectedCardId = cardList.get(options1).cardItemId;
					setTextById(R.id.tv_order_screen, item);
					loadData();
				})
				.setContentTextSize(20)
				.setSelectOptions(0)
				.setBgColor(Color.WHITE)
				.setCancelColor(getThemeColor(R.color.color_0099CC))
				.setSubmitColor(getThemeColor(R.color.color_0099CC))
				.setLineSpacingMultiplier(2f)
				.setOutSideColor(0x66000000)
				.build();
	}

	@Override
	public void loadData() {
		CommonParams params = new CommonParams();
		params.put("id", selectedCardId);
		// Code 1 routes the reply to the statistics branch of onResponse.
		sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillStatisticsByRider"), params, 1);
	}

	@Override
	public void onResponse(String returnStr, int initCode,  Object... passParams) {
		switch (initCode) {
			case 1:
				// A reply that EmptyUtils counts as empty leaves the previously bound statistics
				// in place.
				if (!EmptyUtils.hasEmptyValue(returnStr)) {
					String data = com.velmevia.yxtms.util.JsonUtils.getString(returnStr, "data", "");
					OrderCountBean bean = JsonUtils.fromJson(data, OrderCountBean.class);
					binding.setVariable(1, bean);
				}
				break;
			case 2:
				// Rebuilt from scratch on every code 2 reply, with each entry pairing the server's
				// id with its time_name label.
				cardList = new ArrayList<>();
				Map<?, ?> data = com.quavitec.utils.JsonUtils.toMap(returnStr);
				List<Map<?, ?>> timeList = (List<Map<?, ?>>) data.get("data");
				for (Map<?, ?> map : timeList) {
					FormCardBean bean = new FormCardBean((String) map.get("id"), (String) map.get("time_name"));
					cardList.add(bean);
				}
				filterPicker.setPicker(cardList);
				filterPicker.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_order_screen:
				// A list that came back empty counts as not loaded, so the next tap asks the
				// server again instead of showing an empty picker.
				if (cardList == null || cardList.size() == 0){
					sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/waybillStatisticsTimeList"), new CommonParams(), 2);
				} else {
					filterPicker.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean shouldShowLoading(int code) {
		return true;
	}
}
