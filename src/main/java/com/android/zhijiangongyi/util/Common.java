/*
 * Static helpers shared across screens. They cover dialogs and toasts, a single loading dialog,
 * image loading from URLs or files, EditText input filters, format checks, photo cropping, date
 * picking and comparing, and money rounding. Each dialog helper first finds the outermost parent
 * activity. If that activity is finishing or destroyed, or the context is not an activity, the
 * helper skips the dialog or shows a toast instead. Remote images load on a pool of three threads
 * and are applied only if the ImageView still expects the same URI. The loading dialog lives in
 * one static slot, so only one is tracked at a time and a new one replaces the old.
 */
package com.android.zhijiangongyi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.face.view.FaceConversionUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Common {

	/**
	 * Called from the positive button of showQuestionDialog.
	 */
	public interface OnClickYesListener {
		void onClickYes();
	}

	/**
	 * Receives the picked date as yyyy-MM-dd, the same pattern that compare parses.
	 */
	public interface OnSelectListener {
		void onClickYes(String date);
	}

	/**
	 * Receives the tapped index and its text after the dialog has been dismissed.
	 */
	public interface ListDialogLister {
		void click(int position, String item);
	}

	/**
	 * Eleven digits, starting with 1, with a second digit from 3 to 9. "12345678901" fails on its
	 * second digit.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * The local part allows word characters, dots, plus signs and hyphens. The last domain label
	 * needs at least two letters.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Keeps photo file names unique within a process when two are created in the same second.
	 */
	private static final AtomicInteger photoCount = new AtomicInteger();
	/**
	 * At most three downloads run at once. The threads are daemon threads, so they do not keep the
	 * process alive.
	 */
	private static final ExecutorService imagePool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * The one loading dialog currently tracked. showLoadingDialog replaces it and cancelLoading
	 * clears it.
	 */
	private static Dialog loading;

	private static boolean canShowWindow(Context ctx) {
		// instanceof is false for null and for non-activity contexts, so those never get a window.
		if (!(ctx instanceof Activity)) {
			return false;
		}
		Activity a = windowOwner(ctx);
		// Checks the outermost activity, because that is the one that owns the window.
		return !a.isFinishing() && !a.isDestroyed();
	}

	// Tab content activities have no window token of their own: dialogs go on the hosting activity.
	private static Activity windowOwner(Context ctx) {
		Activity a = (Activity) ctx;
		while (a.getParent() != null) {
			a = a.getParent();
		}
		return a;
	}

	public static void showHintDialog(Context ctx, String msg) {
		if (canShowWindow(ctx)) {
			new AlertDialog.Builder(windowOwner(ctx)).setMessage(msg).setPositiveButton("确定", null).show();
		} else if (ctx != null) {
			Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context ctx, String text, boolean isLong) {
		Toast.makeText(ctx, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showTan(Context ctx) {
		Toast.makeText(ctx, "网络未连接，请打开网络", Toast.LENGTH_LONG).show();
	}

	public static void showLoading(Context ctx) {
		showLoadingDialog(ctx, R.string.util_loading);
	}

	public static void showLoadingLay(Context ctx) {
		showLoadingDialog(ctx, R.string.util_loading_lay);
	}

	private static void showLoadingDialog(Context ctx, int text) {
		// With no usable window, no loading dialog is shown and the currently tracked one is kept.
		if (!canShowWindow(ctx)) {
			return;
		}
		// Dismisses any earlier dialog first, so two dialogs never stack and the old one is not
		// left showing untracked.
		cancelLoading();
		Dialog d = new Dialog(windowOwner(ctx));
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.pop_loading);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) d.findViewById(R.id.loading_text)).setText(text);
		// Only outside touches are blocked. The back key can still cancel the dialog, and
		// cancelLoading later finds it no longer showing.
		d.setCanceledOnTouchOutside(false);
		d.show();
		loading = d;
	}

	public static void cancelLoading() {
		Dialog d = loading;
		// The field is cleared before dismissing, so a dismiss that fails still leaves no stale
		// reference.
		loading = null;
		if (d != null && d.isShowing()) {
			// dismiss can throw when the owning window is already gone; that exception is ignored.
			try {
				d.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public static void displayImage(final ImageView view, Context ctx, final String uri) {
		// The tag is set first, even for a blank URI, so the result of any earlier download for
		// this view is discarded when it arrives.
		view.setTag(R.id.util_image_uri, uri);
		if (StringUtil.isBlank(uri)) {
			// A blank URI leaves the current picture in place, so callers that reuse views must
			// clear it themselves.
			return;
		}
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			Bitmap b = decodeFile(uri);
			if (b != null) {
				view.setImageBitmap(b);
			}
			return;
		}
		imagePool.execute(new Runnable() {
			@Override
			public void run() {
				// There is no cache, so each call downloads again. A failed download leaves the
				// view unchanged.
				final Bitmap b = download(uri);
				if (b == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may have been bound to another URI while this download
						// ran, so only a view whose tag still matches gets the bitmap.
						if (uri.equals(view.getTag(R.id.util_image_uri))) {
							view.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			// Timeouts are 10 s to connect and 15 s per read. A timeout ends up in the catch
			// block, which returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream also returns null for bytes that are not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including early returns and
				// exceptions.
				conn.disconnect();
			}
		}
	}

	private static Bitmap decodeFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the width and height and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The sample size doubles until both sides fit within 1024. A 3000x2000 image goes from 1
		// to 2, where 1500 is still too wide, and then to 4, decoding at 750x500. An unreadable
		// file leaves sample at 1, and the second decode returns null.
		while (o.outWidth / sample > 1024 || o.outHeight / sample > 1024) {
			sample *= 2;
		}
		// New options are needed because the first set still has inJustDecodeBounds turned on.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	public static void checkEditorText(EditText et) {
		InputFilter[] old = et.getFilters();
		// The filter is added only once, so calling this again has no effect.
		for (InputFilter f : old) {
			if (f instanceof EmojiFilter) {
				return;
			}
		}
		// Existing filters, such as a length limit, are kept, and this filter runs after them.
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = new EmojiFilter();
		et.setFilters(filters);
	}

	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			boolean found = false;
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				// Both halves of a surrogate pair are dropped, so any character outside the Basic
				// Multilingual Plane is removed, including most emoji. For example, "a😀b" becomes
				// "ab".
				if (Character.isSurrogate(c)) {
					found = true;
				} else {
					sb.append(c);
				}
			}
			// Returning null tells the EditText to accept the input unchanged. The stripped text
			// is returned only when something was removed.
			return found ? sb.toString() : null;
		}
	}

	/**
	 * Unlike checkEditorText, each call appends another filter.
	 */
	public static void linmitDecimal(EditText et) {
		InputFilter[] old = et.getFilters();
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Rebuilds the text as it would read after the edit, so pastes and edits in the
				// middle of the text are checked, not just typing at the end.
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int dot = result.indexOf('.');
				// Rejects more than two digits after the first dot, or any second dot. "12.34"
				// plus "5" gives three decimals and is refused, and so is "1.2" plus ".".
				if (dot >= 0 && (result.length() - dot - 1 > 2 || result.indexOf('.', dot + 1) >= 0)) {
					// Returning the replaced slice of dest keeps the old text exactly, which
					// cancels the edit. A deletion never adds decimals, so it passes.
					return dest.subSequence(dstart, dend);
				}
				return null;
			}
		};
		et.setFilters(filters);
	}

	public static boolean isNull(String s) {
		// Blank strings count as null here, not only null itself.
		return StringUtil.isBlank(s);
	}

	public static boolean isMobileNO(String s) {
		// The input is not trimmed, so leading or trailing spaces make a number fail.
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		// Unlike isMobileNO, leading and trailing spaces are trimmed before matching.
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getPhotoFileName() {
		// Uses the time to the second plus the counter, giving IMG_<time>_1.jpg and then
		// IMG_<time>_2.jpg within the same second.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return "IMG_" + time + "_" + photoCount.incrementAndGet() + ".jpg";
	}

	public static void startPhotoZoom(Activity a, Uri uri, int requestCode) {
		// Crops at 5:3 to 500x300. startPhotoZoom1 crops a square at 300x300.
		crop(a, uri, requestCode, 5, 3, 500, 300);
	}

	public static void startPhotoZoom1(Activity a, Uri uri, int requestCode) {
		crop(a, uri, requestCode, 1, 1, 300, 300);
	}

	/**
	 * Asks an activity that handles the crop action to write its result back over the same uri.
	 * With return-data set to false, the image comes back in that file, not in the result intent.
	 */
	private static void crop(Activity a, Uri uri, int requestCode, int ax, int ay, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", ax);
		intent.putExtra("aspectY", ay);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		try {
			a.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showToast(a, "无法裁剪图片", false);
		}
	}

	public static void showDateDialog(Activity a, final OnSelectListener listener) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(a, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months start at 0, hence month + 1. Month 0, day 5 gives "-01-05"
				// after the year.
				listener.onClickYes(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Returns true when a is on or after b, with both in yyyy-MM-dd form. Equal days count as
	 * true.
	 */
	public static boolean compare(String a, String b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Non-lenient parsing rejects a day such as 02-30 instead of rolling it into the next
		// month.
		f.setLenient(false);
		try {
			return !f.parse(a).before(f.parse(b));
		} catch (ParseException e) {
			return false;
		} catch (NullPointerException e) {
			// A null date string ends up here and, like unparsable text, gives false.
			return false;
		}
	}

	public static void showQuestionDialog(Context ctx, String msg, final OnClickYesListener listener) {
		// Unlike showHintDialog, there is no toast fallback. Without a window the question is
		// skipped and the listener never runs.
		if (!canShowWindow(ctx)) {
			return;
		}
		new AlertDialog.Builder(windowOwner(ctx)).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickYes();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void showListDialog(Activity a, final String[] items, int checked, String title,
			final ListDialogLister lister) {
		// Built on the given activity itself, not on the outermost parent that the other dialogs
		// use.
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		if (StringUtil.isNotBlank(title)) {
			b.setTitle(title);
		}
		b.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is gone before the listener runs.
				dialog.dismiss();
				lister.click(which, items[which]);
			}
		}).show();
	}

	public static void setDrawable(TextView tv, int res, Context ctx, int side) {
		// Resource 0 clears the drawables on all four sides.
		if (res == 0) {
			tv.setCompoundDrawables(null, null, null, null);
			return;
		}
		Drawable d = ctx.getResources().getDrawable(res);
		// setCompoundDrawables draws nothing unless bounds are set, so they are set to the
		// drawable's minimum size.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		Drawable[] ds = new Drawable[4];
		// side indexes left, top, right and bottom as 0 to 3. The other three sides are cleared.
		ds[side] = d;
		tv.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
	}

	public static double round(double d) {
		// Going through Double.toString rounds the decimal text, so 2.675 gives 2.68. new
		// BigDecimal(2.675) would see 2.67499... and give 2.67.
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static String getProgrss(double raised, double target) {
		// A zero or negative target gives "0" and avoids dividing by zero.
		if (target <= 0) {
			return "0";
		}
		// The percentage is rounded down to a whole number: 333 of 1000 gives 33300 / 1000 = 33.3,
		// shown as "33". Results are not capped at 100, so 1500 of 1000 gives "150".
		BigDecimal p = new BigDecimal(Double.toString(raised)).multiply(new BigDecimal(100))
				.divide(new BigDecimal(Double.toString(target)), 0, RoundingMode.DOWN);
		return p.toString();
	}

	public static CharSequence getFaceString(String text, Context ctx) {
		// Uses the shared FaceConversionUtil instance to turn [name] tokens into images.
		return FaceConversionUtil.getInstace().getExpressionString(ctx, text);
	}
}
