package com.valdano.source;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NotificationSliderMenu extends RelativeLayout
        implements View.OnClickListener {

    private RelativeLayout loadingAnimation;

    private ImageView _closeButton;

    public NotificationSliderMenu(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();

    }

    public NotificationSliderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationSliderMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.notification_slider_menu, this);
        loadingAnimation = (RelativeLayout)findViewById(R.id.loadingAnimation);


        _closeButton = (ImageView) findViewById(R.id.closeButton);
        _closeButton.setOnClickListener(this);
        setLayout();
    }

    void setInfo() {
        loadNoticationList();
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == _closeButton) {
                closeMenu();
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::NotificationSliderMenu::onClick");
        }

    }

    private void closeMenu() {

    }

    private void setLayout() {

    }


    private void loadNoticationList() {

    }



    private void sendRequestToloadNoticationList() {
       HTTPThread httpThread = new HTTPThread() {
            @Override
            public void run() {
            }
        };

        ThreadMananger tm = ThreadMananger.getInstance();
        if (!tm.getThreadState()) {
            ThreadMananger.destroyObj();
            tm = ThreadMananger.getInstance();
        }

        tm.add(httpThread);
        if (!tm.getThreadState()) {
            tm.setThreadState(true);
            tm.start();
        }

    }

    private void closeStatusScreen() {

        Thread myThread = new Thread() {
            @Override
            public void run() {
                if (loadingAnimation.getVisibility() == View.VISIBLE) {
                    loadingAnimation.setVisibility(View.GONE);
                }
            }
        };
        ((Activity) this.getContext()).runOnUiThread(myThread);
    }

    private void refreshScreen() {

        Thread myThread = new Thread() {
            @Override
            public void run() {
                createList();
            }
        };
        ((Activity) this.getContext()).runOnUiThread(myThread);
    }

    private int alreadyhasNotification(String _fCode) {
        return -1;
    }

    private void createList() {

    }

    private void showProductListScreen(String _businessCode) {

    }
}
