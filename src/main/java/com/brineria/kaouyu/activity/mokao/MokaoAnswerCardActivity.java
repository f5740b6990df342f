/*
 * Lets the user photograph or pick from the album the answer-card pages of a mock exam, crop each
 * one, shrink and save it, then upload the saved files with the exam timings to a server. A card
 * button records the page being captured in type, takeAnswerCard offers camera or album, and
 * onActivityResult passes the source uri to doCrop, which shows the crop view. The Done button
 * crops and hands the bitmap to a worker thread in handleBitmap, which resizes, compresses and
 * saves it, then posts to updateCropHandler on the UI thread to show a thumbnail and set the file
 * name and flag. Submitting is allowed only once both flags are set; submitData then posts the two
 * saved files and, on a success flag, opens the report screen.
 */
package com.brineria.kaouyu.activity.mokao;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.isseiaoki.simplecropview.CropImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.ImageFactory;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class MokaoAnswerCardActivity extends BaseActivity {
	private static final String TAG = "MokaoAnswerCardActivity";
	private final String Tag = MokaoAnswerCardActivity.class.getSimpleName();
	@ViewInject(R.id.take_photo1)
	private ImageView take_photo1;
	@ViewInject(R.id.take_photo2)
	private ImageView take_photo2;
	@ViewInject(R.id.take_photo3)
	private ImageView take_photo3;
	@ViewInject(R.id.take_photo4)
	private ImageView take_photo4;

	@ViewInject(R.id.take_ll)
	private LinearLayout take_ll;
	@ViewInject(R.id.paper_name)
	private TextView paper_name;
	@ViewInject(R.id.progress_tv)
	private TextView progress_tv;
	@ViewInject(R.id.crop_rl)
	private RelativeLayout crop_ll;
	private String unionid;
	private String level;
	/**
	 * Names of the saved, cropped files inside CARD_FOLDER. file0_name is set for card_1_2 and
	 * file1_name for card_2_1, and each stays empty until that page is saved.
	 */
	private String file0_name = "";

	private String file1_name = "";
	private String file2_name = "";
	private String file3_name = "";
	private String paperName = "未知";
	/**
	 * Exam timings passed in by the caller; a missing extra reads as 0.
	 */
	private int time1;
	private int time2;
	private int time3;
	private int time4;
	private int time;

	private String paperid;
	/**
	 * The upload in flight, kept so the cancel listener, onBackPressed and onDestroy can stop it.
	 */
	private HttpHandler handler;
	/**
	 * Page the current capture belongs to; set by the card buttons before takeAnswerCard and read
	 * later on the UI thread in updateCropHandler.
	 */
	private String type;
	private String card_name;
	private String tl_time;
	private BaseDialog baseDialog;
	/**
	 * Permission request codes, checked in onRequestPermissionsResult; they are separate from the
	 * activity request codes 1 (album) and 2 (camera) used with startActivityForResult.
	 */
	private int CODE_FOR_WRITE_PERMISSION = 0;
	private int CODE_FOR_CAMERA = 1;

	@Override
	protected void initParams() {

	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_mokao_answer_card;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paper_name is used right after super.onCreate, so the views must already be bound by
		// then. A missing paper_name extra makes paperName null, replacing its default.
		level = SharedUtils.getLevel(getApplicationContext());
		Intent intent = getIntent();
		paperName = intent.getStringExtra("paper_name");
		paper_name.setText(paperName);
		tl_time = intent.getStringExtra("tl_time");
		time1 = intent.getIntExtra("time1", 0);
		time2 = intent.getIntExtra("time2", 0);
		time3 = intent.getIntExtra("time3", 0);
		time4 = intent.getIntExtra("time4", 0);
		time = intent.getIntExtra("time", 0);
		paperid = intent.getStringExtra("paperid");
	}

	@OnClick({R.id.take_photo1, R.id.take_photo2, R.id.take_photo3, R.id.take_photo4, R.id.submit_tv, R.id.cancel_ll,R.id.buttonDone,R.id.button9_16,R.id.button16_9,R.id.buttonRotateImage})
	public void onClick(View v) {
		switch (v.getId()) {
			// Each photo button only records the page and its label; the capture source is chosen
			// in takeAnswerCard's dialog.
			case R.id.take_photo1:// 1.1
				type = "card_1_1";
				card_name = "答题卡1正面";
				takeAnswerCard();
				break;
			case R.id.take_photo2:// 1.2
				type = "card_1_2";
				card_name = "答题卡1反面";
				takeAnswerCard();
				break;
			case R.id.take_photo3:// 2.1
				type = "card_2_1";
				card_name = "答题卡2正面";
				takeAnswerCard();
				break;
			case R.id.take_photo4:// 2.2
				type = "card_2_2";
				card_name = "答题卡2反面";
				takeAnswerCard();
				break;
			case R.id.submit_tv://提交都拍摄成功后可以提交给后台
				// if_2_take is set by a saved card_1_2 and if_3_take by a saved card_2_1, so these
				// two pages are what unlock the upload.
				if (if_2_take && if_3_take) {
					submitData();
				} else {
					ToastMaker.showShortToast("请确认答题卡是否拍照成功");
				}
				break;
			case R.id.cancel_ll:
				finish();
				break;
			case R.id.buttonDone:
				// The cropped bitmap is read on the UI thread, while resizing, compressing and
				// saving run on a worker thread; the wait dialog is dismissed by updateCropHandler
				// once the file is saved.
				crop_ll.setVisibility(View.GONE);
				take_ll.setVisibility(View.VISIBLE);
				final Bitmap bitmap = mCropView.getCroppedBitmap();
				dialog = showWaitDialog("正在为您剪裁图片请稍后", true, null);
				new Thread(new Runnable() {
					@Override
					public void run() {
						handleBitmap(bitmap);
					}
				}).start();
				break;
			case R.id.button9_16:
				// The two ratio buttons switch the crop frame between portrait 5:7 and landscape
				// 7:5.
				mCropView.setCropMode(CropImageView.CropMode.RATIO_5_7);
				break;
			case R.id.button16_9:
				mCropView.setCropMode(CropImageView.CropMode.RATIO_7_5);
				break;
			case R.id.buttonRotateImage:
				mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
				break;
		}
	}

	/**
	 * now_crop is set when doCrop shows the crop view and cleared by onBackPressed. picsource is 0
	 * for camera and 1 for album; updateCropHandler uses it to decide how to turn uri into a file
	 * path.
	 */
	private boolean now_crop = false;
	private  int picsource = 0;
	/**
	 * Starts the camera with its output going to the file uri prepared by takeAnswerCard, so
	 * onActivityResult reads the field uri rather than the result Intent. Without the permission
	 * it asks for it, and onRequestPermissionsResult starts the camera on grant.
	 */
	public void checkCAMERAPermissions() {
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.CAMERA);
		if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 2);
		} else {
			ActivityCompat.requestPermissions(MokaoAnswerCardActivity.this,
					new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA);
		}
	}

	/**
	 * Opens the album picker under request code 1 once storage permission is held; otherwise
	 * requests it and lets onRequestPermissionsResult open the picker on grant.
	 */
	public void checkSDPermissions() {
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
			Intent intentAlbum = new Intent(Intent.ACTION_PICK);
			intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentAlbum, 1);
		} else {
			ActivityCompat.requestPermissions(MokaoAnswerCardActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denial closes the activity: when the system will not show a rationale again, an
		// explaining dialog appears whose two buttons both finish; otherwise it finishes at once.
		if (requestCode == CODE_FOR_WRITE_PERMISSION) {
			if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intentAlbum = new Intent(Intent.ACTION_PICK);
				intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentAlbum, 1);
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setMessage("该相册需要赋予访问存储的权限，不开启将无法正常工作！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.create();
					alertDialog.show();
				} else {
					finish();
				}
			}
		} else if (requestCode == CODE_FOR_CAMERA) {
			if (permissions[0].equals(Manifest.permission.CAMERA)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Unlike checkCAMERAPermissions, this path catches the case of no app handling the
				// capture Intent.
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 2);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA)) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setMessage("需要开启拍照权限，不开启将无法正常工作！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.create();
					alertDialog.show();
				} else {
					finish();
				}
			}
		}
	}


	/**
	 * Each call prepares a fresh target file in the app's external files folder, named after the
	 * current time to the second, and stores it in file and uri before any choice is made; an
	 * album pick later replaces uri with the picked content uri.
	 */
	void takeAnswerCard() {
		final long dateTaken = System.currentTimeMillis();
		final String fname = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
		file = new File(getExternalFilesDir(null), fname);
		uri = Uri.fromFile(file);
		// Dismissing an earlier dialog keeps repeated taps from stacking choosers.
		if (baseDialog != null && baseDialog.isShowing()) {
			baseDialog.dismiss();
		}
		baseDialog = BaseDialog.getDialog(this, card_name, null, null,
				"拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picsource = 0;
						dialog.dismiss();
						checkCAMERAPermissions();
					}
				}, "相册",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						picsource = 1;
						checkSDPermissions();
					}
				});
		baseDialog.show();
	}

	/**
	 * 截图
	 * 从uri中获取到的图片
	 *
	 * @param uri
	 * @param code
	 */
	private void doCrop(Uri uri, int code) {
		// Code 2 reads the camera file by path; code 1 reads the picked content uri through the
		// ContentResolver at full size. Both then show the crop view in 5:7 mode.
		if (uri != null) {
			try {
				now_crop = true;
				if (code == 2) {
					Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), getBitmapOption(1));
					// Pictures over ten million pixels are decoded again at half width and height:
					// 4000x3000 is 12,000,000, so it is reloaded as 2000x1500.
					if (bitmap.getWidth() * bitmap.getHeight() > 10000000) {
						bitmap = BitmapFactory.decodeFile(uri.getPath(), getBitmapOption(2));
					}
					crop_ll.setVisibility(View.VISIBLE);
					take_ll.setVisibility(View.GONE);
					mCropView.setImageBitmap(bitmap);
					mCropView.setCropMode(CropImageView.CropMode.RATIO_5_7);
				} else if (code == 1) {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					crop_ll.setVisibility(View.VISIBLE);
					take_ll.setVisibility(View.GONE);
					mCropView.setImageBitmap(bitmap);
					mCropView.setCropMode(CropImageView.CropMode.RATIO_5_7);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls System.gc before each decode; inSampleSize 1 keeps full size, 2 halves each side.
	 */
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}

	/**
	 * Writes source as a quality-100 JPEG to directory/nameWithExtension, creating the folder if
	 * needed, then adds an image row to MediaStore and returns its content uri, or null if writing
	 * threw. If a file of that name already exists nothing is written, but the row is still
	 * inserted; a null source leaves an empty file.
	 */
	private Uri insertImage(ContentResolver cr,
	                        String name,
	                        long dateTaken,
	                        String directory,
	                        String nameWithExtension,
	                        Bitmap source) {

		OutputStream outputStream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(directory, nameWithExtension);
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.e("MokaoAnswerCardActivity", ex.getMessage());
			return null;
		} catch (IOException ex) {
			Log.e("MokaoAnswerCardActivity", ex.getMessage());
			return null;
		} finally {
			// Errors on close are ignored, so a finished write still goes on to the MediaStore
			// insert.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}

		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, nameWithExtension);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		return cr.insert(IMAGE_URI, values);
	}

	private static final int PICK_FROM_CAMERA = 1;
	private File file;
	private Uri uri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera results (code 2) use the uri set in takeAnswerCard, since EXTRA_OUTPUT was given;
		// album results (code 1) take the picked uri from data. Cancelled results are ignored and
		// leave the layout as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				doCrop(uri, requestCode);
			} else if (requestCode == 1) {
				uri = data.getData();
				doCrop(uri, requestCode);

			}
		}
	}

	/** The app-specific folder the cropped cards are saved in and uploaded from. */
	private static final String CARD_FOLDER = "AndroidMedia";
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Looks up the DATA column for a content uri and returns the first row's value; the cursor is
	 * closed even if the lookup throws.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Runs on the worker thread started by the Done button. The crop goes through
	 * ImageFactory.matrix with 1850 and 2500, is re-encoded until it is at most 350 KB, and is
	 * saved in CARD_FOLDER under a time-based name. A message is posted only when saving returns a
	 * MediaStore uri; it carries the source photo's uri, not the saved file, plus the name and
	 * bitmap.
	 */
	private void handleBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
			Log.e("bitmap", bitmap.getWidth() + "----" + bitmap.getHeight());
			Bitmap bitmap1 = new ImageFactory().matrix(bitmap, 1850, 2500);
			Bitmap photo = compressImage(bitmap1, 350);
			long dateTaken = System.currentTimeMillis();
			final String fname = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
			Uri source = insertImage(getContentResolver(), fname, dateTaken, getExternalFilesDir(CARD_FOLDER).getPath(), fname, photo);
			if (source != null) {
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("uri", uri);
				hashMap.put("fname", fname);
				hashMap.put("bitmap", photo);
				Message message = updateCropHandler.obtainMessage();
				message.obj = hashMap;
				message.arg1 = 0;
				updateCropHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created on the UI thread together with the activity, so handleMessage runs there and may
	 * touch views. It closes the wait dialog, decodes a thumbnail from the source photo and, for
	 * card_1_2 or card_2_1 only, records the saved name and sets the matching submit flag; the
	 * other two pages leave no trace.
	 */
	Handler updateCropHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				dialog.dismiss();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				Uri uri = (Uri) hashMap.get("uri");
				String compressedFilePath = "";
				if (picsource == 0) {
					// The thumbnail is decoded from the source photo (camera file or album path)
					// at inSampleSize 10, not from the cropped file saved in CARD_FOLDER. A 4000x3000
					// source shows as about 400x300.
					compressedFilePath = uri.getPath();
				} else {
					// Album picks give a content uri, so the file path is looked up in MediaStore.
					compressedFilePath = getRealPathFromUri(MokaoAnswerCardActivity.this, uri);
				}
				String fileName = (String) hashMap.get("fname");
				final Bitmap pic = (Bitmap) hashMap.get("bitmap");
				if (pic != null && fileName != null) {
					if (type.equals("card_1_2")) {// 1.2
						answer_card_1_2.setImageBitmap(BitmapFactory.decodeFile(compressedFilePath, getBitmapOption(10)));
						file0_name = fileName;
						if_2_take = true;
					} else if (type.equals("card_2_1")) {// 2.1
						answer_card_2_1.setImageBitmap(BitmapFactory.decodeFile(compressedFilePath, getBitmapOption(10)));
						file1_name = fileName;
						if_3_take = true;
					}
				}
			}
		}
	};

	@ViewInject(R.id.cropImageView)
	private CropImageView mCropView;

	@ViewInject(R.id.answer_card_1_1)
	private ImageView answer_card_1_1;// 1.1
	@ViewInject(R.id.answer_card_1_2)
	private ImageView answer_card_1_2;// 1.2
	@ViewInject(R.id.answer_card_2_1)
	private ImageView answer_card_2_1;// 2.1
	@ViewInject(R.id.answer_card_2_2)
	private ImageView answer_card_2_2;// 2.2

	/**
	 * Starts at JPEG quality 100 and lowers it by 10 per pass, each time re-encoding the original
	 * bitmap, until the output is at most size KB, then decodes those bytes. The test uses whole
	 * kilobytes: with size 350, 358,000 bytes is 349 KB and passes, while 900 KB at quality 100
	 * goes on to try 90, 80 and so on.
	 */
	private Bitmap compressImage(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.e("baos3", (baos.toByteArray().length / 1024) + "");
		while (baos.toByteArray().length / 1024 > size) {  //循环判断如果压缩后图片是否大于size kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			options -= 10;//每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		Log.e("baos4", (baos.toByteArray().length / 1024) + "");
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Two-step shrink: if the quality-100 JPEG exceeds 1 MB it is re-encoded at 50, the bytes are
	 * decoded once for bounds only and again with an inSampleSize aimed at 1480 wide or 2080 tall,
	 * and compressImage then applies the size limit.
	 */
	private Bitmap comp(Bitmap image, int size) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Log.e("baos", (baos.toByteArray().length / 1024) + "");
		if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
		}
		Log.e("baos1", (baos.toByteArray().length / 1024) + "");
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 2080f;//这里设置高度为2080f
		float ww = 1480f;//这里设置宽度为1480f
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// A 4000x3000 image gives be = (int)(4000 / 1480) = 2; a 3000x4000 image gives (int)(4000
		// / 2080) = 1; a square image takes neither branch and keeps 1.
		if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;//设置缩放比例
		//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		Log.e("baos2", (baos.toByteArray().length / 1024) + "");
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		//压缩好比例大小后再进行质量压缩
		return compressImage(bitmap, size);
	}


	/**
	 * Set only by updateCropHandler and never cleared within the activity, so retaking a page
	 * keeps the flag set.
	 */
	private boolean if_2_take = false, if_3_take = false;

	/**
	 * Posts the exam data and saved card files as a multipart request with a 150-second timeout;
	 * progress shows in progress_tv and the wait dialog, whose cancel stops the upload.
	 */
	void submitData() {
		progress_tv.setVisibility(View.VISIBLE);
		dialog = showWaitDialog("上传中", true, null);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (handler != null) {
					handler.cancel();
					Log.e(Tag, "上传进度--" + "--------" + "上传已取消");
					progress_tv.setVisibility(View.GONE);
				}
			}
		});
		unionid = SharedUtils.getWXUnionid(getApplicationContext());
		RequestParams params = new RequestParams();
		params.addBodyParameter("unionid",unionid);
		params.addBodyParameter("func", "submitData");
		params.addBodyParameter("fr", "1");
		params.addBodyParameter("level", level);
		Log.e("level", level + "");
		// The timing extras go out under shifted keys: time1 carries time2, time2 carries time3,
		// time3 carries time1, while time4 and time are sent unchanged.
		params.addBodyParameter("time1", time2 + "");
		params.addBodyParameter("time2", time3 + "");
		params.addBodyParameter("time3", time1 + "");
		params.addBodyParameter("time4", time4 + "");
		params.addBodyParameter("time", time + "");
		// The name is resolved against CARD_FOLDER, where handleBitmap saves, so the
		// two must stay in step. Files that are missing or empty are left out of the request.
		File folder = getExternalFilesDir(CARD_FOLDER);
		File fileimage = new File(folder, file0_name);
		// An empty name resolves to the folder itself, which fails isFile, so a page never saved
		// is not sent.
		if (fileimage != null && fileimage.isFile() && fileimage.exists() && fileimage.length() > 0) {
			params.addBodyParameter("file0", fileimage);
			Log.e(Tag, "1" + fileimage.getName());
		}
		fileimage = new File(folder, file1_name);
		if (fileimage != null && fileimage.isFile() && fileimage.exists() && fileimage.length() > 0) {
			params.addBodyParameter("file1", fileimage);
			Log.e(Tag, "2" + fileimage.getName());
		}
		params.addBodyParameter("paperid", paperid);
		// r is 0 to 999; it and the millisecond time are sent and also fed to HttpUtils.MakeCode,
		// whose result goes out as passwordCode, so all three come from the same values.
		int r = (int) (Math.random() * 1000);
		params.addBodyParameter("r", r + "");
		Long date = System.currentTimeMillis();
		params.addBodyParameter("date", date + "");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
		handler = LocalApplication.getInstance().httpUtils.configTimeout(150000).send(HttpRequest.HttpMethod.POST,
				"https://api.exam-service.example/examination.php?", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progress_tv.setVisibility(View.GONE);
						Log.e(Tag, "submitData:onFailure" + arg1);
						handler.cancel();
						ToastMaker.showShortToast("请求已超时，请重试！");
						dialog.dismiss();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						if (isUploading) {
							// Percent is current over total times 100, cut to an int: 512 of 2048
							// bytes shows 25%. At 100% the upload dialog is swapped for a
							// processing dialog while the server works.
							Log.e(Tag, "上传进度----------" + (int) ((float) (int) current / total * 100f));
							progress_tv.setText((int) ((float) (int) current / total * 100f) + "%");
							if ((int) ((float) (int) current / total * 100f) == 100) {
								dialog.dismiss();
								dialog = showWaitDialog("处理中", true, null);
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progress_tv.setVisibility(View.GONE);
						Log.e(Tag, "submitData" + arg0.result);

						// A missing flag or a flag of 0 counts as success, which opens the report
						// screen with the paper name, id and time, then closes this screen and
						// MokaoStartActivity. Any other flag shows the server's err text.
						if ((JSON.parseObject(arg0.result).get("flag") == null) || JSON.parseObject(arg0.result).get("flag") != null && (Integer) JSON.parseObject(arg0.result).get("flag") == 0) {
							dialog.dismiss();
							ToastMaker.showShortToast("提交已成功!");
							Intent intent = new Intent(MokaoAnswerCardActivity.this, MokaoReportActivity.class);
							intent.putExtra("paper_name", paperName);
							intent.putExtra("paperid", paperid);
							intent.putExtra("tl_time", tl_time);
							startActivity(intent);
							finish();
							LocalApplication.getInstance().finishActivity(MokaoStartActivity.class);
						} else {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString() + ",请仔细检查答题卡黑色边框是否完整！");
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * 关闭活动前取消上传
	 */

	@Override
	synchronized protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back always cancels a running upload first. While now_crop is set it only returns from the
	 * crop view to the card view; otherwise it closes the screen.
	 */
	public void onBackPressed() {
		if (handler != null) {
			handler.cancel();
		}
		if (now_crop) {
			crop_ll.setVisibility(View.GONE);
			take_ll.setVisibility(View.VISIBLE);
			now_crop = false;
		} else {
			finish();
		}
	}
}
