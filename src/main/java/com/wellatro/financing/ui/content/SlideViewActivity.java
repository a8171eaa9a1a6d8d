/*
 * Displays a full-screen, swipeable gallery of a news item's images and lets the user share or
 * save the image on screen. onCreate reads the url, index and news extras. It takes the image list
 * from the news item or parses it from the item's HTML content, then clamps the start page to
 * pageCount. It hands this activity to a SlideViewPagerAdapter and a SlideViewPageChangeListener,
 * which can reach its public fields. Share and save find the pager child whose tag equals
 * currentIndex and copy that item's cached image file.
 */
package com.wellatro.financing.ui.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;
import com.wellatro.financing.ui.widgets.CircleProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NewsItem;
import unnamed.SlideViewPageChangeListener;
import unnamed.SlideViewPagerAdapter;
import unnamed.UserActionEvent;

public class SlideViewActivity extends HipuBaseActivity implements View.OnClickListener {
    public String url = null;
    public NewsItem news = null;


    String caption = null;

    CircleProgress progress = null;
    ProgressBar loadingBar = null;
    /**
     * Tracks whether the overlay in assistContainer is shown; onClick flips it together with the
     * container's visibility, so the two stay in step.
     */
    Boolean assistVisible = true;
    RelativeLayout assistContainer = null;
    public TextView indexIndicator = null;
    TextView titleView = null;

    boolean loaded = false;

    boolean dragging = false;

    boolean destroyed = false;
    /**
     * Zero-based index of the page on screen; getCurrentImageFileName matches it against each
     * pager child's Integer tag.
     */
    public int currentIndex = 0;

    ViewPager pager = null;

    /**
     * Number of pages, kept at least 1 by parseImageUrls so the pager and the "n/m" indicator have
     * a page even when no image link is found.
     */
    public int pageCount = 1;

    int startIndex = 0;

    /**
     * Stays null when there is no news extra, or when the news item has no image list and empty
     * content.
     */
    public List imageUrls = null;


    float downX = 0;
    float downY = 0;

    // Collects the image links found in the alt attributes of the news content
    private void parseImageUrls(String content) {
        // Each match is read from just after the marker up to the next quote followed by a space,
        // and that query text is appended to a different host prefix. For example, content
        // alt="<marker>a=1" yields the prefix plus a=1, and scanning resumes two characters past
        // the closing quote.
        final String marker = "alt=\"http://image1.picserver.example/image.php?";
        if (TextUtils.isEmpty(content)) {
            return;
        }
        int index = 0;
        imageUrls = new LinkedList();
        while ((index = content.indexOf(marker, index)) >= 0) {
            // The closing quote is searched from the match start; if none follows, the loop stops
            // and the links already collected are kept.
            int end = content.indexOf("\" ", index);
            if (end > 0) {
                index += marker.length();
                String imageUrl = "http://image3.picserver.example/image.php?" + content.substring(index, end);
                imageUrls.add(imageUrl);
                index = end + 2;
            } else {
                break;
            }
        }
        pageCount = imageUrls.size();
        if (pageCount < 1) {
            pageCount = 1;
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns 0 or -1. createNewFile creates a missing
     * destination, and FileOutputStream truncates an existing one, so repeated shares overwrite
     * the same file.
     */
    private void copyFile(String srcFileName, String dstFileName) throws IOException {
        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);
        dstFile.createNewFile();
        FileInputStream in = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(dstFile);

        byte[] buf = new byte[2048];
        int len = 0;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    @Override
    public void onClick(View v) {
        if (assistVisible) {
            assistContainer.setVisibility(View.INVISIBLE);
        } else {
            assistContainer.setVisibility(View.VISIBLE);
        }
        assistVisible = !assistVisible;
    }

    /**
     * Only pager children that are currently attached are searched. The result is null when the
     * current page's view is not among them or when its item has no loaded image. Each child is
     * cast to SlideViewItem.
     */
    private String getCurrentImageFileName() {
        String imageFileName = null;
        for (int i = 0; i < pager.getChildCount(); ++i) {
            View currentView = pager.getChildAt(i);
            Integer index = (Integer) currentView.getTag();
            if (index == currentIndex) {
                SlideViewItem currentItem = (SlideViewItem) currentView;
                imageFileName = currentItem.getImageFileName();
                break;
            }
        }
        return imageFileName;
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Nothing is shared when no image is loaded. The image is copied to a fixed external path
     * first; imageFileName is replaced only after the copy succeeds, so if the copy fails the
     * intent points at the original cached file instead.
     */
    public void onShare(View v) {
        String imageFileName = getCurrentImageFileName();
        if (imageFileName != null) {

            try {
                copyFile(imageFileName, "/sdcard/hipu_share_image.jpg");
                imageFileName = "/sdcard/hipu_share_image.jpg";
            } catch (Exception e) {
            }

            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            String shareString = null;
            String shareSubject = null;
            // With a news item, the text is the share title, the news title and the news URL on
            // separate lines; without one, the text and subject are both just the share title.
            if (news != null) {
                shareString = getString(R.string.share_title) + "\r\n" + news.title + "\r\n" + news.url;
                shareSubject = getString(R.string.share_title) + news.title;
            } else {
                shareString = shareSubject = getString(R.string.share_title);
            }
            sendIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareSubject);
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + imageFileName));

            String uuid = UUID.randomUUID().toString();
            HipuApplication.getInstance().navigateTo(uuid);
            sendIntent.putExtra("uuid", uuid);

            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
            // The share event is recorded after the chooser is started, carrying the news docId
            // only when a news item exists.
            UserActionEvent ua = new UserActionEvent();
            if (news != null) {
                ua.share(this, news.docId, null, url, null);
            } else {
                ua.share(this, null, null, url, null);
            }
        }
    }

    public void onSave(View v) {
        if (!FileUtils.isSdCardReady()) {
            Toast.makeText(this, R.string.sdcard_not_ready, Toast.LENGTH_SHORT).show();
        }
        String imageFileName = getCurrentImageFileName();
        if (imageFileName != null) {
            // The name is the Date fields printed back to back with no separators, and the copy
            // goes into the external DCIM folder, which is created when absent.
            Date today = new Date();
            String fileName = String.format("yidian_%d%d%d%d%d%d", today.getYear(), today.getMonth(),
                    today.getDate(), today.getHours(), today.getMinutes(), today.getSeconds());
            String fullname = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/" + fileName + ".jpg";
            Logger.d("SlideViewActivity", "fullname =" + fullname);
            File destFile = new File(fullname);
            File path = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM);
            if (!path.exists()) {
                path.mkdirs();
            }
            try {
                copyFile(imageFileName, fullname);
                Uri uri = Uri.fromFile(new File(fullname));
                // The media-scanner broadcast makes the new file visible to gallery apps; if the
                // copy fails, the exception is printed and no toast is shown.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Toast.makeText(this, getString(R.string.save_image_finish, fullname), Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.slideview_layout);
        pager = (ViewPager) findViewById(R.id.pager1);
        assistContainer = (RelativeLayout) findViewById(R.id.assist_function_container);
        indexIndicator = (TextView) findViewById(R.id.indexIndicator);
        titleView = (TextView) findViewById(R.id.txtTitle);

        // The news extra decides the image source. A non-empty news.imageUrls list is used as is;
        // otherwise links are parsed from news.content.
        url = getIntent().getStringExtra("url");
        startIndex = getIntent().getIntExtra("index", 0);
        news = (NewsItem) getIntent().getSerializableExtra("news");
        if (news != null) {
            if (news.imageUrls == null || news.imageUrls.size() < 1) {
                parseImageUrls(news.content);
            } else {
                imageUrls = news.imageUrls;
                pageCount = imageUrls.size();
            }
        }

        // Clamping keeps the start page within the pages that exist; for example, index 7 with 3
        // images becomes 2.
        if (startIndex > pageCount - 1) {
            startIndex = pageCount - 1;
        }
        currentIndex = startIndex;

        // news, imageUrls, pageCount and currentIndex are all set before the adapter, which
        // receives this activity, is created.
        SlideViewPagerAdapter adapter = new SlideViewPagerAdapter(this);

        pager.setAdapter(adapter);
        pager.setCurrentItem(startIndex);

        // The indicator is one-based; for example, startIndex 2 of 3 pages shows "3/3".
        String indexInfo = String.format("%d/%d", startIndex + 1, pageCount);
        indexIndicator.setText(indexInfo);
        if (news != null) {
            titleView.setText(news.title);
        }

        // The listener is attached after setCurrentItem, so the first page is reflected only by
        // the indicator text set above.
        pager.setOnPageChangeListener(new SlideViewPageChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
