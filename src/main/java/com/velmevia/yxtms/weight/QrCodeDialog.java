/*
 * A dialog that shows a name, an amount and a QR code image, with one verify button; an outside
 * touch does not close it. setQrCode takes the image as a Base64 string, decodes it to a bitmap,
 * re-encodes that as PNG bytes and has Glide load the bytes into the image view. The verify button
 * only reports the dialog's tag to the listener and never dismisses, so the caller decides when to
 * close. All setters use views bound in initView and must be called after it.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.util.ImageUtils;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;

import java.io.ByteArrayOutputStream;

public class QrCodeDialog extends BaseDialog {
    private QrVerifyListener listener;
    private TextView nameView;
    private TextView moneyView;
    private TextView verifyButton;
    private ImageView qrImage;

    public QrCodeDialog(Context context) {
        super(context, R.style.DialogScalePopupStyle);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_qr_code);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_top_name);
        moneyView = (TextView) findViewById(R.id.tv_top_money);
        qrImage = (ImageView) findViewById(R.id.iv_qr_code);
        verifyButton = (TextView) findViewById(R.id.tv_verification);
        bindClickListeners();
    }

    public QrCodeDialog setListener(QrVerifyListener listener) {
        this.listener = listener;
        return this;
    }

    private void bindClickListeners() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing.
                if (listener != null) {
                    listener.onVerify(v, getTag());
                }
            }
        });
    }

    public QrCodeDialog setName(String name) {
        nameView.setText(name);
        return this;
    }

    public QrCodeDialog setMoney(String money) {
        moneyView.setText(money);
        return this;
    }

    public QrCodeDialog setQrCode(String qrCode) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // b is used without a check, so qrCode must decode to an image.
        Bitmap b = ImageUtils.decodeBase64(qrCode);
        // The quality value has no effect for PNG, which is lossless.
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] bytes = os.toByteArray();
        Glide.with(getContext()).load(bytes).fitCenter().into(qrImage);
        return this;
    }

    public interface QrVerifyListener {
        void onVerify(View v, Object tag);
    }

}
