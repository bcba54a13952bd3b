package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ResideMenu side-menu library (outside library, not served): a FrameLayout that
 * attachToActivity puts around the activity's content in the window's decor view, holding the menu layout
 * "residemenu" (which includes "left") behind the content, so the menu's views are found at once by both
 * findViewById of the menu and of the activity. openMenu shrinks the content to the right to show the menu;
 * with setTouch(true), a tap on the shrunk content or a swipe to the left closes it, and a swipe to the right
 * opens it unless that direction is disabled.
 */
public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final View shadow;
    private final int touchSlop;
    private final Set<Integer> disabledDirections = new HashSet<Integer>();
    private View content;
    private float scale = 0.5f;
    private boolean opened;
    private boolean touch;
    private float downX;

    public ResideMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu, this);
        shadow = findViewById(R.id.iv_shadow);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        showMenu(false);
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int index = 0;
        while (index < decor.getChildCount() - 1 && decor.getChildAt(index).findViewById(android.R.id.content) == null) {
            index++;
        }
        content = decor.getChildAt(index);
        decor.removeViewAt(index);
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        addView(content);
        decor.addView(this, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScaleValue(float scale) {
        this.scale = scale;
        if (opened) {
            place(content, scale);
            place(shadow, scale + 0.04f);
        }
    }

    /** Stops a swipe in that direction from opening the menu. */
    public void setDirectionDisable(int direction) {
        disabledDirections.add(direction);
    }

    /** Whether the menu answers touches: a tap on the shrunk content or a swipe closes it, a swipe opens it. */
    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public boolean isOpened() {
        return opened;
    }

    /** Shows the menu; it sits on the left, the content moves to the right. */
    public void openMenu(int direction) {
        if (content == null) {
            return;
        }
        // This stub ignores direction and always shows the left menu, scaling at once. ResideMenu
        // opens the menu on the given side, with an animation.
        opened = true;
        showMenu(true);
        place(content, scale);
        place(shadow, scale + 0.04f);
    }

    public void closeMenu() {
        opened = false;
        if (content != null) {
            place(content, 1);
        }
        showMenu(false);
    }

    private void showMenu(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != content) {
                getChildAt(i).setVisibility(show ? VISIBLE : INVISIBLE);
            }
        }
    }

    /** Shrinks a view about a point beyond its right edge, so its left edge lands right of the menu. */
    private void place(View view, float s) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        view.setPivotX(width * 1.5f);
        view.setPivotY(height / 2f);
        view.setScaleX(s);
        view.setScaleY(s);
    }

    private boolean onContent(MotionEvent event) {
        float left = content.getLeft() + content.getPivotX() * (1 - content.getScaleX());
        return event.getX() >= left;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touch || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            return opened && onContent(event);
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop * 3) {
                if (!opened && dx > 0 && !disabledDirections.contains(DIRECTION_LEFT)) {
                    openMenu(DIRECTION_LEFT);
                    return true;
                }
                if (opened && dx < 0) {
                    closeMenu();
                    return true;
                }
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch || content == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && opened && onContent(event)
                && Math.abs(event.getX() - downX) <= touchSlop) {
            closeMenu();
        }
        return true;
    }
}
