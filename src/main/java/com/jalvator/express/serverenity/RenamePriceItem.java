/*
 * One entry of a price list, with display texts and a BigDecimal price.
 */
package com.jalvator.express.serverenity;

import java.math.BigDecimal;

/**
 * One VIP price plan: name, price, billing cycle ("monthly"/"yearly") and a discount text.
 */
public class RenamePriceItem {
    private String planName;
    /**
     * BigDecimal keeps the amount exact, so cents are not rounded the way binary floating point
     * would round them.
     */
    private BigDecimal price;
    /**
     * Plain text. This class does not limit it to the two values named above.
     */
    private String billingCycle;
    private String discountText;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }

    public String getDiscountText() {
        return discountText;
    }

    public void setDiscountText(String discountText) {
        this.discountText = discountText;
    }
}
