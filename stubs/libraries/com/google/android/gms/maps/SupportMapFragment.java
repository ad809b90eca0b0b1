// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

// A fragment showing a plain map view: a grid background with the map's markers placed around the camera target.
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapCanvas canvasView = null;
    private LinearLayout zoomControls = null;

    public SupportMapFragment() {
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    // Hands the map to the callback on the main thread.
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        canvasView = new MapCanvas(context);
        root.addView(canvasView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1f));
        zoomControls.addView(zoomButton(context, "-", -1f));
        root.addView(zoomControls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        canvasView = null;
        zoomControls = null;
        super.onDestroyView();
    }

    private Button zoomButton(Context context, String text, final float step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPosition camera = map.getCameraPosition();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(camera.target).zoom(camera.zoom + step).build()));
            }
        });
        return button;
    }

    private void refresh() {
        if (zoomControls != null) {
            zoomControls.setVisibility(map.getUiSettings().isZoomControlsEnabled() ? View.VISIBLE : View.GONE);
        }
        if (canvasView != null) {
            canvasView.invalidate();
        }
    }

    // Draws the markers with a Web Mercator projection centred on the camera target.
    private class MapCanvas extends View {
        private final Paint gridPaint = new Paint();
        private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            gridPaint.setColor(0xFFD0D8DC);
            gridPaint.setStrokeWidth(density);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(12 * density);
        }

        private double[] project(LatLng point, double worldSize) {
            double x = (point.longitude + 180.0) / 360.0 * worldSize;
            double sin = Math.sin(Math.toRadians(point.latitude));
            sin = Math.max(-0.9999, Math.min(0.9999, sin));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            return new double[]{x, y};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            canvas.drawColor(0xFFEEF2F3);
            float step = 64 * density;
            for (float x = 0; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
            for (float y = 0; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }

            CameraPosition camera = map.getCameraPosition();
            double worldSize = 256 * density * Math.pow(2, camera.zoom);
            double[] center = project(camera.target, worldSize);
            float radius = 8 * density;
            for (Marker marker : map.markers()) {
                if (marker.getPosition() == null) {
                    continue;
                }
                double[] p = project(marker.getPosition(), worldSize);
                float x = (float) (getWidth() / 2.0 + p[0] - center[0]);
                float y = (float) (getHeight() / 2.0 + p[1] - center[1]);
                float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0f;
                pinPaint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
                canvas.drawCircle(x, y - radius, radius, pinPaint);
                canvas.drawLine(x, y - radius, x, y, pinPaint);
                if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                    canvas.drawText(marker.getTitle(), x, y - 2.5f * radius, textPaint);
                }
            }
        }
    }
}
