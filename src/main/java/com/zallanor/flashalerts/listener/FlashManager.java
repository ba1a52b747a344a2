package com.zallanor.flashalerts.listener;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.zallanor.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Flashes the camera torch on its own thread: on for the on length, off for the off length, the
 * given number of times, or until stop() when that number is 0. The cameras are those that
 * SharePreferenceUtils.getFlash() chooses: 0 every camera with a flash, 1 the front one, any other
 * value the back one.
 */
public class FlashManager implements Runnable {
    private static FlashManager instance;

    private final CameraManager cameraManager;
    private final List<String> cameraIds = new ArrayList<>();
    private final int times;
    private volatile int timeOn, timeOff;
    private volatile boolean stopped, running;

    private FlashManager(Context context, int onLength, int offLength, int times) {
        this.timeOn = onLength;
        this.timeOff = offLength;
        this.times = times;
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        int flash = SharePreferenceUtils.getInstance(context).getFlash();
        int wanted = flash == 1 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                        && (flash == 0 || facing != null && facing == wanted)) {
                    cameraIds.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the flasher that runs now; getInstance(Context) returns it until the next one is made.
     */
    public static synchronized FlashManager getInstance(Context context, int onLength, int offLength, int times, boolean sound) {
        instance = new FlashManager(context, onLength, offLength, times);
        return instance;
    }

    public static synchronized FlashManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashManager(context, 0, 0, 0);
        }
        return instance;
    }

    @Override
    public void run() {
        running = true;
        try {
            for (int i = 0; !stopped && (times == 0 || i < times); i++) {
                light(true);
                Thread.sleep(timeOn);
                light(false);
                Thread.sleep(timeOff);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            light(false);
            running = false;
        }
    }

    private synchronized void light(boolean on) {
        if (stopped) {
            return;
        }
        for (String id : cameraIds) {
            try {
                cameraManager.setTorchMode(id, on);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Turns the light off; the stopped flasher's thread does not touch the torch again. */
    public synchronized void stop() {
        light(false);
        stopped = true;
    }

    public boolean isRunning() {
        return running;
    }

    public void setTime_on(int timeOn) {
        this.timeOn = timeOn;
    }

    public void setTime_off(int timeOff) {
        this.timeOff = timeOff;
    }
}
