package com.solrivik.insurcircle.core.model;

/**
 * One product row; the product list reads id, the favourites list reads prodId.
 */
public class ProductListItem {
    public int result;
    public int id;
    /**
     * Which of id and prodId is filled depends on the list that sent the row; read the one for
     * that list.
     */
    public int prodId;
    public String prodName;
    public String prodLabel;
    public String prodDetailHref;
    /** 1 and 5 show guaranteeRange, 2 and 4 guaranteeAmount, 3 annualYield. */
    public int riskClass;
    public String guaranteeRange;
    public String guaranteeAmount;
    public String annualYield;
    /** 1 to 3 pick the discount icon. */
    public int discountType;
    public String companyName;
    public String companyLogo;
    public int applyAgeLow;
    public int applyAgeHigh;
    public String paymentYear;
}
