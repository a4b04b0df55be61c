/*
 * Fetches fee records from the server into a swipe-to-refresh list, opens a full-screen breakdown
 * of one fee, and submits a photo of payment evidence with an entered amount. getFeesInfo fills
 * the adapter, and the adapter calls back into onItemClicked, which builds the breakdown popup, or
 * onsubmitRcptClicked, which goes straight to the image choice. A picked or captured image returns
 * through onActivityResult, becomes a Base64 data string and is shown in a preview dialog whose
 * submit posts the payment and then opens a success dialog. These steps share static state: feeID,
 * the chosen items in Constants.staticArrayList, FeeFragment.outstanding and
 * PayActivity.payableFee. The popup or row callback must set them before the preview's submit
 * reads them.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvaren.app.Constants;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ShowDialog;
import com.cyvaren.app.download_manager.FileDownloader;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.retrofit.APIClient;
import com.cyvaren.app.retrofit.ApiInterface;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.student.PaymentData;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the row listener for its own adapter, as the pull-to-refresh listener, and as the
 * TextWatcher that groups digits in the amount field of the preview dialog.
 */
public class FeesInfoFragment extends Fragment implements FeesInfoAdapter.OnReciptItemlistener, SwipeRefreshLayout.OnRefreshListener, TextWatcher {
  /**
   * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it must
   * differ from the activity-result codes below.
   */
  private static final int MY_CAMERA_PERMISSION_CODE = 100;
  /**
   * Request code for the camera intent, matched in onActivityResult to read the returned
   * thumbnail.
   */
  private static final int CAMERA_REQUEST = 1888;
  private List<PaymentData> list1;
  /**
   * Holds the most recent image as a "data:image/png;base64," string, overwritten by each result
   * in onActivityResult.
   */
  private String base64;
  private RecyclerView recyclerView;
  private TextView btRecipt;
  private TextView noInfoText;
  private RelativeLayout mainContainer;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * The last list delivered by getFeesInfo; positions passed to onItemClicked and
   * onsubmitRcptClicked index into it, so it must match what the adapter shows.
   */
  private List<GetSchoolFeeResponse> list;
  private FeesInfoAdapter adapter;
  /**
   * Request code for the gallery picker, matched in onActivityResult.
   */
  private static final int PICK_PHOTO_FOR_AVATAR = 22;
  Intent intent;
  TextView totalPrice;
  String current = "";
  /**
   * Points at the amount field of the most recently opened preview dialog; afterTextChanged edits
   * this field, so it must be assigned before the watcher is attached.
   */
  EditText enteramount;
  String enter_amount;
  /**
   * Assigned in onAttach, which runs before onCreate, so the fetch started in onCreate already has
   * a context for its progress dialog and toasts.
   */
  Context context;
  private SharedPreferenceManager spm;
  /**
   * Fee id used as the path argument of the addfee call; written by showPopup and by
   * onsubmitRcptClicked, read when the preview dialog submits.
   */
  public static int feeID;

  /**
   * Taken from the first studentFee entry each time showPopup opens a fee.
   */
  public static int student_fee_id;

  public FeesInfoFragment() {
  }

  private WeakReference<EditText> editTextWeakReference;

  /**
   * Keeps the passed field only through a WeakReference, so this fragment does not by itself keep
   * the field in memory.
   */
  public FeesInfoFragment(EditText editText) {
    this.editTextWeakReference = new WeakReference<>(editText);
  }

  /**
   * Packs the list into the arguments under the key "list"; the cast means callers must pass an
   * ArrayList, and any other List implementation throws ClassCastException here.
   */
  public static Fragment newInstance(List<GetSchoolFeeResponse> feesResponse) {
    Fragment fragment = new FeesInfoFragment();

    Bundle args = new Bundle();
    args.putSerializable("list", (ArrayList<GetSchoolFeeResponse>) feesResponse);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Returns the raw PNG bytes of the bitmap, not Base64 text; the caller does the encoding. PNG is
   * lossless, so the quality value 90 has no effect on the output.
   */
  public static byte[] encodeTobase64(Bitmap image) {
    Bitmap immagex = image;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    immagex.compress(Bitmap.CompressFormat.PNG, 90, baos);
    byte[] b = baos.toByteArray();
    return b;
  }

  /**
   * Starts a fee fetch as soon as the fragment is created, before its views exist.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getFeesInfo();
  }

  /**
   * Keeps the host context for later dialogs, toasts and API callbacks.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  /**
   * Fetches again each time the fragment returns to the foreground, for example after PayActivity,
   * the camera or the gallery closes, so statuses shown in the list are current.
   */
  @Override
  public void onResume() {
    super.onResume();
    getFeesInfo();
  }

  /**
   * Shows a progress dialog and enqueues the request asynchronously; Retrofit delivers both
   * callbacks on the Android main thread, so they may touch views directly. The success path hides
   * the progress dialog and then sorts the body into one of three cases: no connection (toast), ok
   * (list replaced and shown), or logout (session ended through Tools.logout). A non-2xx reply
   * shows the server's message if the error body parses.
   */
  public void getFeesInfo() {
    new ShowDialog(context).show(true);
    ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
    Call<BaseResponse<List<GetSchoolFeeResponse>>> call = apiInterface.getSchoolFee(Constants.getHeaders());
    call.enqueue(new Callback<BaseResponse<List<GetSchoolFeeResponse>>>() {
      @Override
      public void onResponse(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Response<BaseResponse<List<GetSchoolFeeResponse>>> response) {
        new ShowDialog(context).hide(true);
        // The refresh layout is null until onCreateView runs, so it is checked before the spinner
        // is stopped.
        if (swipeRefreshLayout != null) {
          swipeRefreshLayout.setRefreshing(false);
        }
        if (response.isSuccessful()) {
          if (response.body() != null) {
            if (response.body().isNoConnection()) {
              Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
            } else if (response.body().isOk()) {
              // Replaces the whole list reference; nothing is merged with earlier results.
              list = response.body().getData();

              // A null or empty data array shows the "no fees" text and hides the list instead of
              // showing an empty list.
              if (list == null || list.isEmpty()) {
                noInfoText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
              } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setData(list);
                noInfoText.setVisibility(View.GONE);
              }

            } else if (response.body().isLogout()) {
              Tools.logout(context);
            }
          }
        } else {
          // The error body is read as a BaseResponse to get the server's message; if it is missing
          // or not valid JSON, the HTTP status message from response.message() is shown instead.
          BaseResponse errorResponse = null;
          try {
            errorResponse = response.errorBody() != null ? new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class) : null;
          } catch (JsonParseException e) {
            errorResponse = null;
          }
          Toast.makeText(context, errorResponse != null ? errorResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
        }
      }

      // Network or conversion failures still clear the progress dialog and the refresh spinner, so
      // the screen is not left blocked.
      @Override
      public void onFailure(Call<BaseResponse<List<GetSchoolFeeResponse>>> call, Throwable t) {
        new ShowDialog(context).hide(true);
        if (swipeRefreshLayout != null) {
          swipeRefreshLayout.setRefreshing(false);
        }
        // Concatenating with an empty string turns a null exception message into the text "null"
        // rather than passing null to the toast.
        Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });

  }

  /**
   * Inflates the layout and wires the list with an empty adapter; rows appear only when
   * getFeesInfo later calls adapter.setData. The fragment registers itself for row taps and
   * pull-to-refresh here.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fees_info_fragment, container, false);
    spm = new SharedPreferenceManager(context);
    recyclerView = view.findViewById(R.id.recycler);
    btRecipt = view.findViewById(R.id.rcpt_submit);
    noInfoText = view.findViewById(R.id.nofeestext);
    mainContainer = view.findViewById(R.id.main_container);
    swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
    // The fall-down layout animation plays when the list lays out its rows.
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
    recyclerView.setLayoutAnimation(controller);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(linearLayoutManager);
    adapter = new FeesInfoAdapter(getActivity(), new ArrayList<>());
    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);
    // Routes row taps and the row's submit button to onItemClicked and onsubmitRcptClicked.
    adapter.setOnsubmitReciptclicklistener(this);
    swipeRefreshLayout.setOnRefreshListener(this);

    return view;
  }

  /**
   * Clears the static field when the view is destroyed.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The tour's static target is this view's fee row; it must not keep the screen alive.
    FeesInfoAdapter.MyViewHolder.tv_fee = null;
  }

  /**
   * Offers camera, gallery or cancel. The choice is matched by comparing the label text, so the
   * items array and the equals checks must be changed together.
   */
  private void showreciptSelectionOptionDialog() {
    final CharSequence[] items = {"Take a Photo", "Choose From Gallery", "Cancel"};
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        if (items[item].equals("Take a Photo")) {
          // Without CAMERA permission the request is sent and the camera is started later from
          // onRequestPermissionsResult; with it, the capture intent starts at once.
          if (ContextCompat.checkSelfPermission(context,
              Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
          } else {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(camera, CAMERA_REQUEST);
          }
        } else if (items[item].equals("Choose From Gallery")) {
          intent = new Intent(Intent.ACTION_GET_CONTENT);
          intent.setType("image/*");
          startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);

        } else if (items[item].equals("Cancel")) {
          dialog.dismiss();
        }
      }
    });
    builder.show();
  }

  /**
   * Only the camera request code is handled. When the permission is granted the capture intent is
   * started right away, so the user need not pick "Take a Photo" again.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == MY_CAMERA_PERMISSION_CODE) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, "camera permission granted", Toast.LENGTH_LONG).show();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera, CAMERA_REQUEST);
      } else {
        Toast.makeText(context, "camera permission denied", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Both branches end in a "data:image/png;base64," string stored in base64 and a preview dialog.
   * The gallery branch encodes the file's own bytes as read from the content URI and decodes a
   * separate Bitmap just for display; the camera branch re-encodes the returned Bitmap as PNG.
   * Cancelled results (not RESULT_OK) are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
      // A successful gallery result with no intent has no URI to read, so nothing is shown.
      if (data == null) {
        return;
      }
      try {
        Uri targetUri = data.getData();
        InputStream fileInputStream = context.getContentResolver().openInputStream(targetUri);
        // The full stream is read into memory before encoding, so the upload carries the file as
        // stored on the device.
        byte[] bitmapData = IOUtils.toByteArray(fileInputStream);
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), targetUri);
        // NO_PADDING drops trailing '=' characters: bytes 00 01 02 03 encode to "AAECAw" instead
        // of "AAECAw==". NO_WRAP is not set, so Android's encoder breaks the text into lines of 76
        // characters.
        base64 = "data:image/png;base64," + Base64.encodeToString(bitmapData, Base64.NO_PADDING);
        showBitmapinaDialog(bitmap, base64);

      } catch (IOException e) {
        // A read failure only logs the stack trace; no preview dialog opens.
        e.printStackTrace();
      }

    } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
      // Without EXTRA_OUTPUT the capture app returns only a small thumbnail Bitmap in the "data"
      // extra, and that thumbnail is what gets uploaded.
      Bitmap photo = (Bitmap) data.getExtras().get("data");
      base64 = "data:image/png;base64," + Base64.encodeToString(encodeTobase64(photo), Base64.NO_PADDING);
      showBitmapinaDialog(photo, base64);

    }
  }

  /**
   * Shows the image with the outstanding balance and an amount field, and attaches this fragment
   * as the field's TextWatcher. Submit checks the amount against FeeFragment.outstanding and posts
   * an Addfee with the amount, the image string, type "offline" and the ids in
   * Constants.staticArrayList to the fee in feeID. On success it updates the outstanding balance
   * and opens the success dialog.
   */
  private void showBitmapinaDialog(Bitmap photo, String imagebase64) {
    Dialog dialog = new Dialog(context);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.setContentView(R.layout.custom_dialog);
    TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
    ImageView imageView = dialog.findViewById(R.id.my_rcpt_image);
    TextView btn_submit = dialog.findViewById(R.id.tv_submit);
    TextView btnFee = dialog.findViewById(R.id.fee);
    enteramount = dialog.findViewById(R.id.et_amount);
    imageView.setImageBitmap(photo);
    NumberFormat nf = NumberFormat.getNumberInstance();
    // The outstanding balance is shown with locale grouping, e.g. 12000 becomes "12,000" in an
    // English locale.
    btnFee.setText(PayActivity.currency + " " + nf.format(FeeFragment.outstanding));
    enteramount.addTextChangedListener(this);
    btn_submit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        enter_amount = enteramount.getText().toString();
        // Strips the locale's grouping separators that afterTextChanged inserts, so "12,500"
        // becomes "12500" before parsing.
        enter_amount = enter_amount.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
        if (enter_amount.isEmpty()) {
          enteramount.setError("Please Enter Amount");
        } else if (Integer.parseInt(enter_amount) > FeeFragment.outstanding) {
          enteramount.setError("Please enter payable amount");
        } else {
          Addfee addfee = new Addfee();
          addfee.paidAmount = Float.parseFloat(enter_amount);
          addfee.attachment = imagebase64;
          addfee.type = "offline";
          // The item ids come from the shared Constants.staticArrayList, which the popup or row
          // callback filled just before the image was chosen.
          addfee.items.clear();
          ArrayList<Integer> list = new ArrayList<>();
          for (GetSchoolFeeResponse.Item item : Constants.staticArrayList) {
            list.add(item.id);

          }
          addfee.setItems(list);
          Gson gson = new Gson();
          String jsonobj = gson.toJson(addfee);
          new ShowDialog(context).show(true);
          ApiInterface apiInterface = APIClient.getClient().create(ApiInterface.class);
          Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call
              = apiInterface.addfee(Constants.getHeaders(), addfee, feeID);
          call.enqueue(new Callback<BaseResponse<GetSchoolFeeResponse.StudentFee>>() {
            @Override
            public void onResponse(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Response<BaseResponse<GetSchoolFeeResponse.StudentFee>> response) {
              new ShowDialog(context).hide(true);
              if (response.isSuccessful()) {
                if (response.body() != null) {
                  if (response.body().isOk()) {
                    // The server's new outstanding amount is rounded to an int, e.g. 4999.5
                    // becomes 5000, and later submits are checked against it.
                    FeeFragment.outstanding = Math.round(response.body().getData().outstandingAmount.floatValue());
                    dialog.dismiss();
                    showPopupSuccess(response.body().getData());

                  } else if (response.body().isLogout()) {
                    Tools.logout(getActivity());
                  } else if (!TextUtils.isEmpty(response.body().getMessage())) {
                    alertView(response.body().getMessage(), "Error");
                  }
                  // Any parsed body closes the preview, including error and logout cases; only
                  // HTTP errors and network failures leave it open so the user can try again.
                  dialog.dismiss();
                }

              } else {
                BaseResponse errorResponse = null;
                try {
                  errorResponse = response.errorBody() != null ? new Gson().fromJson(response.errorBody().charStream(), BaseResponse.class) : null;
                } catch (JsonParseException e) {
                  errorResponse = null;
                }
                Toast.makeText(context, errorResponse != null ? errorResponse.getMessage() : response.message(), Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> call, Throwable t) {
              new ShowDialog(context).hide(true);
              Toast.makeText(context, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
    });
    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Shows a non-cancelable dialog confirming that the evidence was received. Close restarts
   * FeeActivity with "movetoReciept" set to true and finishes the current activity; download
   * passes the response's pdfLink to FileDownloader.
   */
  public void showPopupSuccess(GetSchoolFeeResponse.StudentFee result) {
    final AlertDialog dialogBuilder = new AlertDialog.Builder(context).create();
    View dialogView = getLayoutInflater().inflate(R.layout.popup_payment_success, null);
    PopupWindow mpopup = new PopupWindow(dialogView);
    mpopup.setAnimationStyle(R.style.MyAniam);
    // Back presses and outside taps do not close it; only the two buttons leave this dialog.
    dialogBuilder.setCancelable(false);
    int fullWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
    int fullHeigth = RelativeLayout.LayoutParams.MATCH_PARENT;
    mpopup.setWidth(fullWidth);
    mpopup.setHeight(fullHeigth);
    mpopup.setOutsideTouchable(false);
    mpopup.setBackgroundDrawable(new ColorDrawable(getResources()
        .getColor(android.R.color.transparent)));
    final Button download_btn = (Button) dialogView.findViewById(R.id.button_download);
    final Button tv_close = (Button) dialogView.findViewById(R.id.tv_close);
    TextView tv_info = (TextView) dialogView.findViewById(R.id.textView152);
    tv_info.setText("Your payment evidence has been received and currently been processed, you will be notified on the school app once approved. Thank you for your patronage.");
    tv_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogBuilder.dismiss();
        context.startActivity(new Intent(context, FeeActivity.class).putExtra("movetoReciept", true));
        getActivity().finish();
      }
    });
    download_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogBuilder.dismiss();
        // Creates a folder under external storage before the download starts; mkdirs is skipped if
        // the folder already exists.
        File folder = new File(Environment.getExternalStorageDirectory() +
            "/Demo Academy");

        if (!folder.exists()) {
          folder.mkdirs();
        }
        FileDownloader fileDownloader = new FileDownloader(getActivity());
        fileDownloader.downloadFile(result.pdfLink, "FeeReceipt", "feeReceipt", "fee");
      }
    });

    dialogBuilder.setView(dialogView);
    dialogBuilder.show();

  }

  /**
   * Shows the server message under the given title with a single OK button that only dismisses.
   */
  private void alertView(String message, String title) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    alertDialog.show();
  }

  /**
   * Builds a full-screen popup for one fee: buttons that depend on payment status, an item list
   * with checkboxes, and totals. It keeps selectedItems, starting with every item, and recomputes
   * subtotal, discounts, tax and total as items are toggled. It also sets the static feeID,
   * student_fee_id, FeeFragment.outstanding and PayActivity.payableFee that the payment screens
   * read later. Returns early when the fragment has no context.
   */
  private void showPopup(GetSchoolFeeResponse getSchoolFeeResponse) {
    if (context == null) {
      return;
    }
    final PopupWindow mpopup = new PopupWindow(context);
    mpopup.setAnimationStyle(R.style.MyAniam);
    final View layout = LayoutInflater.from(context).inflate(R.layout.fee_popup_new, null, false);
    mpopup.setContentView(layout);
    int fullWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
    int fullHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
    mpopup.setWidth(fullWidth);
    mpopup.setHeight(fullHeight);
    mpopup.setOutsideTouchable(true);
    mpopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

    // A private copy of the fee's items; toggling checkboxes changes only this list until a button
    // copies it into Constants.staticArrayList.
    final ArrayList<GetSchoolFeeResponse.Item> selectedItems = new ArrayList<>();
    selectedItems.addAll(getSchoolFeeResponse.getItems());
    View closeBtn = layout.findViewById(R.id.close_icon);
    TextView tv_schoolName = layout.findViewById(R.id.school_name);
    totalPrice = layout.findViewById(R.id.total_price);
    TextView description = layout.findViewById(R.id.textView46);
    TextView accNumber = layout.findViewById(R.id.textView50);
    TextView btReciept = layout.findViewById(R.id.rcpt_submit);
    TextView btnMakepayment = layout.findViewById(R.id.make_payment);
    TextView txt_outstanding = layout.findViewById(R.id.txt_outstanding);
    TextView btPartlyPaid = layout.findViewById(R.id.rcpt_submit_partly);
    TextView subtotal = layout.findViewById(R.id.subtotal);
    TextView tv_due_date = layout.findViewById(R.id.textView55);
    TextView tv_total_schoool_total_fee_tax =
        layout.findViewById(R.id.total_school_feeTax);

    TextView tv_student_fee_tax =
        layout.findViewById(R.id.student_fee_tax);
    TextView school_fee_discount =
        layout.findViewById(R.id.school_fee_discount);
    TextView student_fee_discount =
        layout.findViewById(R.id.student_fee_discount);

    // Button layout follows the first studentFee entry: an offline status key picks among
    // awaiting, partly paid and paid; otherwise an online "paid" status shows success; otherwise
    // the fee's payment_type chooses online only, offline only, or both buttons.
    if (getSchoolFeeResponse.studentFee.get(0).payment_type.equalsIgnoreCase("offline")) {
      if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("full_payment_awaiting")) {
        btReciept.setBackgroundResource(R.drawable.bg_blue);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        btReciept.setText(getSchoolFeeResponse.studentFee.get(0).offline_status_text);
        btnMakepayment.setVisibility(View.GONE);
        // addRule changes the button's own layout params; the layout is inflated fresh on each
        // call, so rules do not build up across popups.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btReciept.setLayoutParams(params);
      } else if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("partly_paid")) {
        btReciept.setVisibility(View.VISIBLE);
        txt_outstanding.setVisibility(View.VISIBLE);
        btPartlyPaid.setVisibility(View.VISIBLE);
        btReciept.setBackgroundResource(R.drawable.bg_yellow);
        btReciept.setText("Partly Paid");
        btReciept.setEnabled(false);
        // Only the partly-paid state shows the outstanding line and the extra button for sending
        // more evidence.
        txt_outstanding.setText("Outstanding - "+ PayActivity.currency + getSchoolFeeResponse.studentFee.get(0).outstandingAmount);
        FeeFragment.outstanding = Math.round(getSchoolFeeResponse.studentFee.get(0).outstandingAmount.floatValue());
        btReciept.setTextColor(getResources().getColor(R.color.black));
        btnMakepayment.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btReciept.setLayoutParams(params);
      } else if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("half_payment_awaiting")) {
        btReciept.setBackgroundResource(R.drawable.bg_yellow);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        btReciept.setText(getSchoolFeeResponse.studentFee.get(0).offline_status_text);
        btReciept.setTextColor(getResources().getColor(R.color.black));
        btnMakepayment.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btReciept.setLayoutParams(params);
      } else if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equalsIgnoreCase("fully_paid")) {
        btReciept.setVisibility(View.VISIBLE);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        btnMakepayment.setVisibility(View.GONE);
        btReciept.setText(getSchoolFeeResponse.studentFee.get(0).offline_status_text);
        btReciept.setBackgroundResource(R.drawable.bg_green);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btReciept.setLayoutParams(params);
      }
    } else if (getSchoolFeeResponse.studentFee.get(0).online_status.equalsIgnoreCase("paid")) {
      btReciept.setVisibility(View.GONE);
      txt_outstanding.setVisibility(View.GONE);
      btPartlyPaid.setVisibility(View.GONE);
      btnMakepayment.setVisibility(View.VISIBLE);
      btnMakepayment.setText(R.string.payment_success);
      btnMakepayment.setBackgroundResource(R.drawable.bg_green);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMakepayment.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      btnMakepayment.setLayoutParams(params);
    } else if (getSchoolFeeResponse.payment_type.equalsIgnoreCase("online")) {
      btnMakepayment.setVisibility(View.VISIBLE);
      btReciept.setVisibility(View.GONE);
      txt_outstanding.setVisibility(View.GONE);
      btPartlyPaid.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMakepayment.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      btnMakepayment.setLayoutParams(params);
    } else if (getSchoolFeeResponse.payment_type.equalsIgnoreCase("offline")) {
      btnMakepayment.setVisibility(View.GONE);
      btReciept.setVisibility(View.VISIBLE);
      txt_outstanding.setVisibility(View.GONE);
      btPartlyPaid.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      btReciept.setLayoutParams(params);
    } else {
      btnMakepayment.setVisibility(View.VISIBLE);
      btReciept.setVisibility(View.VISIBLE);
      txt_outstanding.setVisibility(View.GONE);
      btPartlyPaid.setVisibility(View.GONE);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMakepayment.getLayoutParams();
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      btnMakepayment.setLayoutParams(params);
    }
    // When both statuses are exactly "not_paid" (a case-sensitive match, unlike the checks above),
    // the button layout is set again from payment_type, replacing what the branches above chose.
    if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equals("not_paid") && getSchoolFeeResponse.studentFee.get(0).online_status.equals("not_paid")) {
      if (getSchoolFeeResponse.payment_type.equalsIgnoreCase("online")) {
        btnMakepayment.setVisibility(View.VISIBLE);
        btReciept.setVisibility(View.GONE);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMakepayment.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnMakepayment.setLayoutParams(params);
      } else if (getSchoolFeeResponse.payment_type.equalsIgnoreCase("offline")) {
        btnMakepayment.setVisibility(View.GONE);
        btReciept.setVisibility(View.VISIBLE);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btReciept.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btReciept.setLayoutParams(params);
      } else {
        btnMakepayment.setVisibility(View.VISIBLE);
        btReciept.setVisibility(View.VISIBLE);
        txt_outstanding.setVisibility(View.GONE);
        btPartlyPaid.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnMakepayment.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        btnMakepayment.setLayoutParams(params);
      }
    }
    feeID = getSchoolFeeResponse.getId();
    student_fee_id = getSchoolFeeResponse.studentFee.get(0).student_fee_id;
    // The server's outstanding amount is used here; for a "not_paid" fee it is replaced further
    // down by the item subtotal.
    FeeFragment.outstanding = Math.round(getSchoolFeeResponse.studentFee.get(0).outstandingAmount.floatValue());

    // Closing the popup also refetches the list so any status change shows up in it.
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mpopup.dismiss();
        getFeesInfo();
      }
    });
    btReciept.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Evidence already awaiting review or fully paid makes this button inert; in every other
        // state the chosen items are stored for the submit and the image choice opens.
        if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equals("full_payment_awaiting") || getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equals("half_payment_awaiting")
            || getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equals("fully_paid")) {
        } else {
          mpopup.dismiss();
          Constants.staticArrayList.clear();
          Constants.staticArrayList.addAll(selectedItems);
          showreciptSelectionOptionDialog();
        }
      }
    });
    // Always opens the image choice with the current selection, so a partly paid fee can receive
    // more evidence.
    btPartlyPaid.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mpopup.dismiss();
        Constants.staticArrayList.clear();
        Constants.staticArrayList.addAll(selectedItems);
        showreciptSelectionOptionDialog();
      }
    });

    btnMakepayment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skips when the button shows "Payment made" or the online status is "paid"; otherwise the
        // selection is stored and PayActivity starts.
        if (!btnMakepayment.getText().toString().equals("Payment made") && !getSchoolFeeResponse.studentFee.get(0).online_status.equals("paid")) {
          Constants.staticArrayList.clear();
          Constants.staticArrayList.addAll(selectedItems);
          startActivity(new Intent(context, PayActivity.class));
          mpopup.dismiss();

        }
      }
    });


    // Each step casts the running sum to int, so fractions are dropped as it goes: costs 100.7 and
    // 200.6 give (int)100.7 = 100, then (int)(100 + 200.6) = 300.
    int total = 0;
    for (GetSchoolFeeResponse.Item item : getSchoolFeeResponse.getItems()) {
      total = (int) (total + item.getCost());
    }
    NumberFormat nf = NumberFormat.getNumberInstance();
    subtotal.setText(PayActivity.currency + " " + nf.format(total));
    school_fee_discount.setText(getSchoolFeeResponse.studentFee.get(0).school_discount_text);
    student_fee_discount.setText(getSchoolFeeResponse.studentFee.get(0).student_discount_text);
    tv_total_schoool_total_fee_tax.setText(getSchoolFeeResponse.studentFee.get(0).school_tax_text);

    // The server's total_amount, rounded, is the payable fee until a checkbox change recomputes
    // it.
    int x = (int) Math.round(getSchoolFeeResponse.studentFee.get(0).total_amount.doubleValue());

    PayActivity.payableFee = x;
    // For an unpaid offline status the outstanding limit becomes the item subtotal computed above,
    // for example 5000 + 3000 = 8000, not the server's figure set earlier.
    if (getSchoolFeeResponse.studentFee.get(0).offline_paystatus_key.equals("not_paid"))
      FeeFragment.outstanding = total;
    totalPrice.setText(PayActivity.currency + " " + nf.format(getSchoolFeeResponse.studentFee.get(0).total_amount));
    tv_schoolName.setText("School Fee for "+getSchoolFeeResponse.classField);
    description.setText(getSchoolFeeResponse.getDescription());
    tv_due_date.setText(getSchoolFeeResponse.due_date);
    accNumber.setText(getSchoolFeeResponse.getAccountNo());
    RecyclerView recyclerView1 = layout.findViewById(R.id.recycler);
    recyclerView1.setLayoutManager(new LinearLayoutManager(context));
    // The adapter gets an extra blank Item at index 0 ahead of the real items; the position from
    // onCheckedChanged is still used directly on getItems().
    List<GetSchoolFeeResponse.Item> allorselected = new ArrayList<>();
    allorselected.add(new GetSchoolFeeResponse.Item());
    allorselected.addAll(getSchoolFeeResponse.getItems());

    final FeesInfoPopupAdapter adapter = new FeesInfoPopupAdapter(context, allorselected);
    adapter.setHasStableIds(true);
    recyclerView1.setAdapter(adapter);
    // Each toggle adds or removes the item at pos in getItems(); remove drops the first element
    // equal to that item.
    adapter.setonItemClickListener(new FeesInfoPopupAdapter.OnFeeItemChangeListner() {
      @Override
      public void onCheckedChanged(int pos, boolean isChecked) {
        if (isChecked) {
          selectedItems.add(getSchoolFeeResponse.getItems().get(pos));
        } else {
          selectedItems.remove(getSchoolFeeResponse.getItems().get(pos));
        }

        // Recompute subtotal, discounts, tax and total for the selected items
        double totall = 0;
        for (GetSchoolFeeResponse.Item item : selectedItems) {
          totall = totall + item.getCost();
        }
        double total = totall;

        subtotal.setText(PayActivity.currency + " " + nf.format(totall));
        // Discount order: school discount on the subtotal, then student discount on what remains,
        // then tax as a percentage of that. Example: 10000 with 10% school gives 9000, a fixed 500
        // student discount gives 8500, and 5% tax adds 425 for 8925.
        double totalDiscount = getSchoolFeeResponse.studentFee.get(0).school_fee_discount;
        String type = getSchoolFeeResponse.studentFee.get(0).school_fee_discount_type;
        if (type.equals("percentage")) {
          double schooolFeediscount = (totall * totalDiscount) / 100.0f;
          school_fee_discount.setText("-" + PayActivity.currency + " " + nf.format(schooolFeediscount) + " ( " + totalDiscount + "%)");
          total = totall - schooolFeediscount;
        } else {
          // A fixed-amount discount is subtracted as given and its label keeps the text set from
          // the server; only percentage discounts rewrite their label.
          total = totall - getSchoolFeeResponse.studentFee.get(0).school_fee_discount;
        }
        double studentFeediscount = getSchoolFeeResponse.studentFee.get(0).student_fee_discount;
        String type1 = getSchoolFeeResponse.studentFee.get(0).student_fee_discount_type;
        if (type1.equals("percentage")) {
          double studentfeediscount1 = (total * studentFeediscount) / 100.0f;
          student_fee_discount.setText("-" + PayActivity.currency + " " + nf.format(studentfeediscount1) + " ( " + studentFeediscount + "%)");
          total = total - studentfeediscount1;
        } else {
          total = total - getSchoolFeeResponse.studentFee.get(0).student_fee_discount;
        }


        double schooolTax = (getSchoolFeeResponse.studentFee.get(0).school_fee_tax * total) / 100.0;
        total = total + schooolTax;
        tv_total_schoool_total_fee_tax.setText(("+ " + PayActivity.currency + " " + nf.format(schooolTax) + "(" + getSchoolFeeResponse.studentFee.get(0).school_fee_tax + "%)"));
        // The rounded recomputed total becomes what PayActivity charges.
        PayActivity.payableFee = (int) Math.round(total);

        totalPrice.setText(PayActivity.currency + " " + nf.format(total));
      }
    });
    try {
      // Placed over mainContainer with a y offset of 17; if the window token is no longer valid,
      // showAtLocation throws BadTokenException, which is logged and the popup is not shown.
      mpopup.showAtLocation(mainContainer, Gravity.NO_GRAVITY, 0, 17);
    } catch (WindowManager.BadTokenException e) {
      e.printStackTrace();
    }
  }

  /**
   * Row-level shortcut that selects all of the fee's items and goes straight to the image choice.
   * With no list loaded, feeID and Constants.staticArrayList keep their earlier values, and the
   * dialog still opens.
   */
  @Override
  public void onsubmitRcptClicked(int pos) {
    if (list != null && !list.isEmpty()) {
      feeID = list.get(pos).getId();
      Constants.staticArrayList.clear();
      Constants.staticArrayList.addAll(list.get(pos).getItems());
    }
    showreciptSelectionOptionDialog();
  }

  /**
   * Opens the breakdown popup for the tapped fee; taps are ignored until the list has data.
   */
  @Override
  public void onItemClicked(int pos) {
    if (list != null && !list.isEmpty())
      showPopup(list.get(pos));
  }

  /**
   * Pull-to-refresh runs the same fetch; its callbacks stop the spinner.
   */
  @Override
  public void onRefresh() {
    getFeesInfo();
  }

  /**
   * Required by TextWatcher and left empty; formatting happens only in afterTextChanged.
   */
  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  /**
   * Left empty for the same reason; only the final text is reformatted.
   */
  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  // Reformats the entered amount with grouping separators
  @Override
  public void afterTextChanged(Editable editable) {
    NumberFormat nf = NumberFormat.getNumberInstance();
    String userInput = editable.toString();

    // An empty field is left alone, so the user can clear it.
    if (userInput.isEmpty()) return;

    // The listener is removed before setText, which would otherwise call afterTextChanged again on
    // its own output; each exit path after this adds it back.
    enteramount.removeTextChangedListener(this);

    // The locale's grouping separator is stripped. Text that still does not parse as a whole
    // number is left as typed.
    String cleanString = userInput.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
    long value;
    try {
      // Long.parseLong rejects a decimal point, a minus-free overflow past Long.MAX_VALUE and any
      // other non-digit, so those inputs stay as typed.
      value = Long.parseLong(cleanString);
    } catch (NumberFormatException e) {
      enteramount.addTextChangedListener(this);
      return;
    }

    // Reformats with the locale's grouping, e.g. "12500" becomes "12,500" in an English locale;
    // the cursor is then moved to the end because setText resets it.
    enteramount.setText(nf.format(value));
    enteramount.setSelection(enteramount.getText().length());

    enteramount.addTextChangedListener(this);
  }
}
