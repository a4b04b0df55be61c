package com.cyvaren.app.parent.menu.items.fee;

import com.cyvaren.app.parent.menu.items.FeeReportTestSupport;
import org.junit.Test;

public class FeeScratchTest extends FeeReportTestSupport {
    @Test
    public void scratch() throws Exception {
        System.out.println("HOME " + loginStudent());
    }
}
