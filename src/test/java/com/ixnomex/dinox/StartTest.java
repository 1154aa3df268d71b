package com.ixnomex.dinox;

import static org.junit.Assert.assertTrue;

import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void coldStartOpensRootActivity() throws Exception {
        RootActivity root = AppRun.start();
        System.out.println("screen: " + root.getClass().getSimpleName());
        System.out.println("saved " + AppRun.screenshot(root, "start"));
        assertTrue(root.getMenuControl() != null);
    }
}
