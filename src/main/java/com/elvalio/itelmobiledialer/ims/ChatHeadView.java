/*
 * A floating chat-head bubble drawn over other apps that shows a contact or group avatar with an
 * unread counter and drifts around the screen. The constructor builds the layout, picks the avatar
 * source, randomises the speed and start position, adds the view to the WindowManager and posts
 * moveRunnable on the handler. The runnable calls moveBubble, which only changes layoutParams and
 * the step fields. incrementCount bumps the badge, and dismiss detaches the view and stops the
 * motion. A tap goes to StartRootActivityClickListener, and sendSplashBroadcast lets the helpers
 * send local "splash_intent" messages.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.customview.RoundedImageView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.Random;

public final class ChatHeadView {

    Context context;
    protected ChatHeadService service;
    WindowManager windowManager;
    protected RelativeLayout bubbleLayout;
    protected WindowManager.LayoutParams layoutParams;
    Handler handler = new Handler();
    /**
     * Current per-tick movement in pixels. moveBubble replaces it with plus or minus xSpeed/ySpeed
     * when an edge or midline is crossed.
     */
    int xStep = 2;
    int yStep = 5;
    /**
     * Speed magnitudes, overwritten in the constructor with random values from 2 to 5.
     */
    int xSpeed = 2;
    int ySpeed = 5;
    int margin = 25;
    /**
     * The placeholder 10 is replaced by the real display size in the constructor before any
     * movement happens.
     */
    int screenWidth = 10;
    int screenHeight = 10;
    /**
     * Starts at 1 because the bubble is created for a first incoming message, matching the "1"
     * first set on countView.
     */
    private int unreadCount = 1;
    protected RoundedImageView avatarView;
    protected ImageView encryptionIcon;
    /**
     * Parity selects the vertical rule in moveBubble. Nothing in this class changes it after the
     * initial 1.
     */
    int phase = 1;
    protected TextView countView;
    /**
     * Sizes in dp, multiplied by the density factor computed in the constructor.
     */
    private int bubbleSize = 70;
    private int avatarSize = 55;
    protected String contactNumber;
    protected String chatKey;
    protected String groupId;
    protected int chatType;

    Runnable	moveRunnable	= new ChatHeadMoveRunnable(this);

    public ChatHeadView(Context ncontext, String number, String ngroupId, String nchatKey, int type, ChatHeadService service) {
        context = ncontext;
        this.service = service;
        contactNumber = number;
        groupId = ngroupId;
        chatKey = nchatKey;
        chatType = type;
        // Converts dp to px: for example, 480 dpi gives 3.0, so the bubble is 210 px, the avatar
        // 165 px and the count badge 66 px.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        bubbleLayout = new RelativeLayout(context);
        bubbleLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (bubbleSize * density), (int) (bubbleSize * density)));
        bubbleLayout.setBackgroundResource(R.drawable.bubble_icon);
        avatarView = new RoundedImageView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (avatarSize * density), (int) (avatarSize * density));

        {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            avatarView.setLayoutParams(params);

            // check for group
            if (!"".equals(groupId)) {
                // get group icon and set
                String profilePic = DataHelper.getInstance(context).getGroupProfilePath(groupId);
                if (profilePic != null && profilePic.length() > 0) {
                    // Disk caching is off so a replaced group picture at the same path is not
                    // served stale.
                    com.bumptech.glide.Glide.with(context).load(profilePic).centerCrop().thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.ic_action_group);
                }
            } else {
                // set contact icon
                if (com.elvalio.itelmobiledialer.profile.ProfileManager.profilePictureExists(context, contactNumber)) {
                    File file = com.elvalio.itelmobiledialer.profile.ProfileManager.getProfilePictureFile(context, contactNumber);
                    String s = file.getAbsolutePath();
                    // The file's last-modified time is the Glide signature, so overwriting the
                    // picture produces a new cache key and the new image is loaded.
                    com.bumptech.glide.Glide.with(context).load(s).centerCrop().thumbnail((float) 0.25).diskCacheStrategy(DiskCacheStrategy.NONE).signature(new StringSignature(String.valueOf(file.lastModified()))).into(avatarView);
                } else {
                    Uri contactPic = ContactHelper.getPhotoUriByNumber(context, contactNumber);
                    if (contactPic != null) {
                        String path = contactPic.toString();
                        if (path != null && path.length() > 0) {
                            com.bumptech.glide.Glide.with(context).load(path).centerCrop().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarView);
                        } else {
                            avatarView.setImageResource(R.drawable.pic_phonebook_no_image);
                        }
                    } else {
                        avatarView.setImageResource(R.drawable.pic_phonebook_no_image);
                    }
                }
            }
            bubbleLayout.addView(avatarView);

            // Only chat type 1 gets the extra corner image, sized from DialerUtils and placed at
            // the bottom-right over the avatar.
            if (chatType == 1) {
                encryptionIcon = new RoundedImageView(context);
                RelativeLayout.LayoutParams encParams = new RelativeLayout.LayoutParams((int) (avatarSize * density), (int) (avatarSize * density));
                encParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                encParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                encParams.width = DialerUtils.getContactIconSize(context);
                encParams.height = DialerUtils.getContactIconSize(context);
                encryptionIcon.setLayoutParams(encParams);
                encryptionIcon.setImageResource(R.drawable.e_to_e_encryption);
                encryptionIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bubbleLayout.addView(encryptionIcon);
            }
        }
        // The unread badge is added last so it draws above the avatar in the top-right corner.
        countView = new TextView(context);
        int cSize = (int) (22 * density);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(cSize, cSize);
        countView.setText("1");
        countView.setTextSize(12f);
        countView.setTypeface(countView.getTypeface(), Typeface.BOLD);
        countView.setBackgroundResource(R.drawable.white_round);
        countView.setTextColor(context.getResources().getColor(R.color.red));
        countView.setGravity(Gravity.CENTER);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countView.setLayoutParams(cParams);
        bubbleLayout.addView(countView);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE makes the bubble a system overlay above other apps, and FLAG_NOT_FOCUSABLE
        // keeps key input going to the window underneath.
        layoutParams = new WindowManager.LayoutParams((int) (bubbleSize * density), (int) (bubbleSize * density), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        Random r = new Random(System.currentTimeMillis());
        // nextInt() % 4 is in -3..3, and after the sign flip and +2 the speed is 2..5. For
        // example, -7 % 4 = -3, giving speed 5.
        int seed = r.nextInt() % 4;
        xSpeed = (seed < 0 ? seed * -1 : seed) + 2;
        seed = r.nextInt() % 4;
        ySpeed = (seed < 0 ? seed * -1 : seed) + 2;

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        Random ran = new Random(System.currentTimeMillis());
        // Seed 0..4 picks the start x: 0 stays at the left edge, otherwise screenWidth/seed, so
        // with a 1080 px width seed 1 gives 1080, 2 gives 540, 3 gives 360 and 4 gives 270.
        seed = ran.nextInt() % 5;
        if (seed < 0) {
            seed *= -1;
        }
        layoutParams.x = seed != 0 ? screenWidth / seed : 0;
        // Starts 100 px above the bottom, which is below half height, so the first odd-phase tick
        // turns the vertical step upward.
        layoutParams.y = screenHeight - 100;

        // Add the view to the window
        bubbleLayout.setOnClickListener(new StartRootActivityClickListener(this));
        // If adding the overlay throws, the error is only printed and the movement runnable is
        // never posted, so no animation runs for a bubble that is not shown.
        try {
            windowManager.addView(bubbleLayout, layoutParams);
            handler.post(moveRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call adds one to the counter and pushes the layout so the new text is shown. Calls made
     * after dismiss still reach updateViewLayout on the detached view.
     */
    public final void incrementCount() {
        unreadCount += 1;
        countView.setText("" + unreadCount);
        windowManager.updateViewLayout(bubbleLayout, layoutParams);
    }

    public final void dismiss(boolean removeFromService) {
        // Passing false lets the service itself dismiss a head it is already removing from its own
        // bookkeeping.
        if (removeFromService) {
            service.removeChatHead(chatKey);
        }
        try {
            // Removal is guarded by the attach check, isAttachedToWindow from KitKat on and a
            // window token before that, so a bubble that was never added or was already removed is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (this.avatarView != null && bubbleLayout.isAttachedToWindow()) {
                    windowManager.removeView(this.bubbleLayout);
                }
            } else {
                if (this.avatarView != null && bubbleLayout.getWindowToken() != null) {
                    windowManager.removeView(this.bubbleLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing pending callbacks stops the movement loop, which would otherwise keep changing
        // layoutParams after the view is gone.
        if (handler != null) {
            handler.removeCallbacks(moveRunnable);
        }

    }

    // Advances the bubble one step and bounces it off the screen edges
    static void moveBubble(ChatHeadView view) {
        // Moves first, then picks the next step, so a bounce takes effect on the following tick.
        view.layoutParams.x += view.xStep;
        view.layoutParams.y += view.yStep;
        // In an odd phase the bubble only turns upward after passing half height. In an even phase
        // both branches set a downward step.
        if (view.phase % 2 == 1) {
            if (view.layoutParams.y > view.screenHeight / 2) {
                view.yStep = view.ySpeed * -1;
            }
        } else if (view.layoutParams.y < view.screenHeight / 2) {
            view.yStep = view.ySpeed;
        } else if (view.layoutParams.y > view.screenHeight / 3) {
            view.yStep = view.ySpeed;
        }
        // Within 50 px of the left edge the step is set rightward, and the return skips the
        // right-edge test, which cannot also hold on a normal-width screen.
        if (view.layoutParams.x < 50) {
            view.xStep = view.xSpeed;
            return;
        }
        if (view.layoutParams.x > view.screenWidth - 50) {
            view.xStep = view.xSpeed * -1;
        }
    }

    /**
     * Sends a local broadcast with action "splash_intent" carrying a single string extra under the
     * given key.
     */
    static void sendSplashBroadcast(ChatHeadView view, String key, String value) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(view.context).sendBroadcast(intent);
    }

}
