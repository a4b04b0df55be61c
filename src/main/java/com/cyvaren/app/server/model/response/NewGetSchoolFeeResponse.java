/*
 * Models one fee section of a school-fee response: its title, slug, id, session and term flags,
 * the amount to pay, service charges and subscription type, plus a list of section items. Each
 * SectionItemsItem describes a fee for a session and term with tax, discount, balance and due
 * date. It holds three nested lists: billed items with name and cost, the student's fee records,
 * and payment records. Gson fills the private fields from the listed keys, which mix camelCase and
 * snake_case and must match exactly.
 */
package com.cyvaren.app.server.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewGetSchoolFeeResponse {

	/**
	 * Accessors follow the boolean style: isSessionActive() reads it and setSessionActive sets it;
	 * a missing key leaves false.
	 */
	@SerializedName("isSessionActive")
	private boolean isSessionActive;

	@SerializedName("sectionTitle")
	private String sectionTitle;

	@SerializedName("section_slug")
	private String sectionSlug;

	@SerializedName("section_items")
	private List<SectionItemsItem> sectionItems;

	@SerializedName("sectionId")
	private int sectionId;

	/**
	 * Amounts here are doubles, while StudentFeeItem amounts are ints and PaidData keeps its
	 * amount as a string, so money reaches the app in three types.
	 */
	@SerializedName("amount_to_be_paid")
	private double amount_to_be_paid;
	@SerializedName("service_charges")
	private double service_charges;

	@SerializedName("subscriptionType")
	private String subscriptionType;

	@SerializedName("isTermActive")
	private boolean isTermActive;

	public double getAmount_to_be_paid() {
		return amount_to_be_paid;
	}

	public void setAmount_to_be_paid(double amount_to_be_paid) {
		this.amount_to_be_paid = amount_to_be_paid;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public void setSectionSlug(String sectionSlug) {
		this.sectionSlug = sectionSlug;
	}

	public void setSectionItems(List<SectionItemsItem> sectionItems) {
		this.sectionItems = sectionItems;
	}

	public boolean isSessionActive() {
		return isSessionActive;
	}

	public void setSessionActive(boolean sessionActive) {
		isSessionActive = sessionActive;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public double getService_charges() {
		return service_charges;
	}

	public void setService_charges(double service_charges) {
		this.service_charges = service_charges;
	}

	public boolean isTermActive() {
		return isTermActive;
	}

	public void setTermActive(boolean termActive) {
		isTermActive = termActive;
	}

	/**
	 * An inner class: each instance is bound to an enclosing NewGetSchoolFeeResponse, unlike the
	 * static ItemsItem. Only getters exist, so values are set only through deserialization.
	 */
	public class StudentFeeItem {

		@SerializedName("offline_paystatus_key")
		private String offlinePaystatusKey;

		@SerializedName("payment_type")
		private String paymentType;

		@SerializedName("online_status")
		private String onlineStatus;

		/**
		 * An int field: Gson fails the whole parse if the JSON holds a fractional number such as
		 * 12.5 here; the same holds for student_fee_id and outstanding_amount.
		 */
		@SerializedName("paid_amount")
		private int paidAmount;

		@SerializedName("pdf_link")
		private String pdfLink;

		@SerializedName("student_fee_id")
		private int studentFeeId;

		@SerializedName("outstanding_amount")
		private int outstandingAmount;

		@SerializedName("offline_status_text")
		private String offlineStatusText;

		public String getOfflinePaystatusKey() {
			return offlinePaystatusKey;
		}

		public String getPaymentType() {
			return paymentType;
		}

		public int getStudentFeeId() {
			return studentFeeId;
		}

		public String getOnlineStatus() {
			return onlineStatus;
		}

		public int getPaidAmount() {
			return paidAmount;
		}

		public String getPdfLink() {
			return pdfLink;
		}

		public int getOutstandingAmount() {
			return outstandingAmount;
		}

		public String getOfflineStatusText() {
			return offlineStatusText;
		}
	}

	/**
	 * A payment record kept apart from the PaidData in GetStudentReportResponse; it adds the
	 * status, gateway and pdf_link keys.
	 */
	public class PaidData {
		@SerializedName("session_id")
		private String sessionId;

		@SerializedName("term_id")
		private String termId;

		/**
		 * A String field, so Gson accepts a JSON number such as 1500 and stores the text 1500.
		 */
		@SerializedName("paid_amount")
		private String paid_amount;

		@SerializedName("status")
		private String status;

		@SerializedName("gateway")
		private String gateway;

		@SerializedName("pdf_link")
		private String pdf_link;

		public String getPdf_link() {
			return pdf_link;
		}

		public void setPdf_link(String pdf_link) {
			this.pdf_link = pdf_link;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}

		public String getTermId() {
			return termId;
		}

		public void setTermId(String termId) {
			this.termId = termId;
		}

		public String getPaid_amount() {
			return paid_amount;
		}

		public void setPaid_amount(String paid_amount) {
			this.paid_amount = paid_amount;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}


	}

	/**
	 * Static, so it can be built without an outer instance; one billed line with an integer cost.
	 */
	public static class ItemsItem{

		@SerializedName("item_name")
		private String itemName;

		@SerializedName("cost")
		private int cost;

		public int getCost() {
			return cost;
		}

		public String getItemName() {
			return itemName;
		}
	}

	/**
	 * Getters for sectionSlug, sectionItems, sectionTitle and sectionId sit here, apart from their
	 * setters near the top.
	 */
	public String getSectionSlug(){
		return sectionSlug;
	}

	public List<SectionItemsItem> getSectionItems(){
		return sectionItems;
	}

	public String getSectionTitle(){
		return sectionTitle;
	}

	public int getSectionId(){
		return sectionId;
	}

	/**
	 * An inner class for one fee entry; its nested lists stay null, not empty, when their keys are
	 * absent.
	 */
	public class SectionItemsItem{

		@SerializedName("studentFee")
		private List<StudentFeeItem> studentFee;

		@SerializedName("paidData")
		private List<PaidData> paidData;

		/**
		 * Key get_online_payment, held as a string; the getter is therefore named
		 * getGetOnlinePayment.
		 */
		@SerializedName("get_online_payment")
		private String getOnlinePayment;

		@SerializedName("tax")
		private int tax;

		@SerializedName("created_at")
		private String createdAt;

		@SerializedName("id")
		private int id;

		@SerializedName("description")
		private String description;

		@SerializedName("account_no")
		private String accountNo;

		@SerializedName("updated_at")
		private String updatedAt;

		@SerializedName("discount_type")
		private String discountType;

		/**
		 * Balance is a double while tax and discount are ints, so a fractional tax or discount in
		 * the JSON fails the parse.
		 */
		@SerializedName("balance")
		private double balance;

		@SerializedName("due_date")
		private String dueDate;

		@SerializedName("school_type")
		private String schoolType;

		@SerializedName("discount")
		private int discount;

		@SerializedName("term")
		private String term;

		@SerializedName("session")
		private String session;

		/**
		 * class is a Java keyword, so the key lands in jsonMemberClass.
		 */
		@SerializedName("class")
		private String jsonMemberClass;

		/**
		 * Key session_status; session and session_id are separate keys, one holding the session
		 * text and one its id.
		 */
		@SerializedName("session_status")
		private String session_status;

		@SerializedName("session_id")
		private String sessionId;

		@SerializedName("items")
		private List<ItemsItem> items;

		@SerializedName("term_id")
		private String termId;


		public String getSession_status() {
			return session_status;
		}

		public void setSession_status(String session_status) {
			this.session_status = session_status;
		}

		public String getSession() {
			return session;
		}

		public void setSession(String session) {
			this.session = session;
		}

		public String getTerm() {
			return term;
		}

		public void setTerm(String term) {
			this.term = term;
		}

		public String getSchoolType(){
			return schoolType;
		}

		public String getDueDate(){
			return dueDate;
		}

		public int getDiscount(){
			return discount;
		}

		public String getDescription(){
			return description;
		}

		public String getSessionId(){
			return sessionId;
		}

		public String getCreatedAt(){
			return createdAt;
		}

		public int getTax(){
			return tax;
		}

		public String getTermId(){
			return termId;
		}

		public String getDiscountType(){
			return discountType;
		}

		public String getAccountNo(){
			return accountNo;
		}

		public String getGetOnlinePayment(){
			return getOnlinePayment;
		}

		public double getBalance(){
			return balance;
		}

		public String getUpdatedAt(){
			return updatedAt;
		}

		public int getId(){
			return id;
		}

		public String getJsonMemberClass(){
			return jsonMemberClass;
		}

		public List<ItemsItem> getItems(){
			return items;
		}

		public List<StudentFeeItem> getStudentFee(){
			return studentFee;
		}

		/**
		 * paidData is the only list here with a setter, so the payment records can be replaced
		 * after parsing.
		 */
		public List<PaidData> getPaidData() {
			return paidData;
		}

		public void setPaidData(List<PaidData> paidData) {
			this.paidData = paidData;
		}
	}
	
	
}
