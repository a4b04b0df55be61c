package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The student fee screens: the school's fee list, each student's own fee with its payments (card
 * payments and offline receipts), the ICT subscription paid by term or by session, and the fee
 * currency.
 *
 * <p>State: "fees" (the school's fees: items, discount, tax, who pays them and how), "fee_settings"
 * (currency, service texts), "student_fees" (one per student and fee, with the student's own
 * discount; made on first read for a student without one), "fee_payments" (card payments and
 * offline receipts; a receipt stays "awaiting" until the school approves it), "ict_subscription"
 * (the subscription's type, amount, service charge and mode) and "subscription_payments". A card
 * payment on a fee is recorded only against a card transaction stored before by GET
 * store/transaction (RegistrationRoutes keeps those under "registration.transactions").
 */
final class FeeRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/post/currency", this::currency);
        r.add("GET /api/school/fees", this::allFees);
        r.add("GET /api/fee", this::studentFees);
        r.add("POST /api/fee/{id}", this::addPayment);
        r.add("GET /api/fee/school_fee_list", this::subscriptionList);
        r.add("POST /api/store/subscriptions", this::storeSubscription);
        r.add("GET /api/get/paid/subscriptions", this::paidSubscription);
    }

    // ---------------------------------------------------------------- fees

    /**
     * FeeSymbol, outside the envelope: the currency the fee screens show.
     */
    private Reply currency(Req q) {
        return Reply.json(State.object("status_code", 200, "message", "Success",
                "data", State.str(q.state().obj("fee_settings"), "currency")));
    }

    /**
     * Every fee of the school (GetAllFeeResponse), newest session first.
     */
    private Reply allFees(Req q) {
        State st = q.state();
        JsonArray out = new JsonArray();
        List<JsonObject> fees = st.records("fees");
        for (int i = fees.size() - 1; i >= 0; i--) {
            JsonObject fee = fees.get(i);
            JsonObject o = State.object("session", st.nameOf("sessions", State.str(fee, "session_id")),
                    "term", st.nameOf("terms", State.str(fee, "term_id")),
                    "school_type", State.str(fee, "school_type"), "class", classNames(st, fee),
                    "description", State.str(fee, "description"), "account_no", State.str(fee, "account_no"),
                    "due_date", State.str(fee, "due_date"), "discount", number(fee, "discount"),
                    "discount_type", kind(fee, "discount_type"), "tax", number(fee, "tax"));
            JsonArray items = new JsonArray();
            for (JsonObject item : items(fee)) {
                items.add(State.object("item_name", State.str(item, "item_name"), "cost", number(item, "cost")));
            }
            o.add("items", items);
            out.add(o);
        }
        return Reply.ok("Success", out);
    }

    /**
     * The logged-in student's fees (GetSchoolFeeResponse): the fees of the student's class, each
     * with the student's totals and payment state.
     */
    private Reply studentFees(Req q) {
        JsonObject student = student(q);
        if (student == null) return Reply.refuse(422, "Only a student has fees.");
        State st = q.state();
        JsonArray out = new JsonArray();
        for (JsonObject fee : st.records("fees")) {
            if (State.contains(fee, "class_ids", State.str(student, "class_id"))) {
                out.add(feeView(st, fee, student));
            }
        }
        return Reply.ok("Success", out);
    }

    /**
     * Records a payment on fee {id} (body Addfee) and answers the student fee as it now stands.
     * "online": the card transaction for this student fee must have been stored and not used yet.
     * "offline": the receipt image (Base64, as a data URI or plain) is kept and the payment waits
     * for the school's approval. The amount must be above 0 and not above what is outstanding.
     */
    private Reply addPayment(Req q) {
        JsonObject student = student(q);
        if (student == null) return Reply.refuse(422, "Only a student can pay a fee.");
        State st = q.state();
        JsonObject fee = st.findById("fees", q.pathParam("id"));
        if (fee == null || !State.contains(fee, "class_ids", State.str(student, "class_id"))) {
            return Reply.error(404, "No such fee for this student.");
        }
        JsonObject body = q.jsonObject();
        String type = State.str(body, "type");
        double amount = num(body, "paid_amount");
        JsonObject studentFee = studentFee(st, fee, student);
        Totals totals = totals(st, fee, studentFee);
        if (amount <= 0) return Reply.refuse(422, "Please enter the amount paid.");
        if (amount > totals.outstanding + 0.5) {
            return Reply.refuse(422, "The amount is more than the outstanding " + money(st, totals.outstanding) + ".");
        }
        JsonArray items = new JsonArray();
        if (body.has("items") && body.get("items").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("items")) {
                if (itemOf(fee, e.getAsString()) == null) return Reply.refuse(422, "Unknown fee item " + e.getAsString() + ".");
                items.add(e.getAsInt());
            }
        }
        JsonObject payment = State.object("student_fee_id", State.str(studentFee, "id"), "type", type,
                "amount", amount, "items", items, "created_at", st.now());
        if ("online".equals(type)) {
            JsonObject transaction = unusedTransaction(st, student, State.str(studentFee, "id"));
            if (transaction == null) return Reply.refuse(422, "No card payment has been recorded for this fee.");
            payment.addProperty("status", "paid");
            payment.addProperty("gateway", "paystack");
            payment.addProperty("reference_id", State.str(transaction, "reference_id"));
        } else if ("offline".equals(type)) {
            String attachment = State.str(body, "attachment");
            byte[] image = decodeImage(attachment);
            if (image == null) return Reply.refuse(422, "Please attach the payment receipt.");
            payment.addProperty("status", "awaiting");
            payment.addProperty("attachment", st.saveUpload("fee-receipt-" + State.str(studentFee, "id") + ".png", "image/png", image));
        } else {
            return Reply.refuse(422, "Unknown payment type.");
        }
        st.add("fee_payments", payment);
        JsonObject view = feeView(st, fee, student);
        JsonObject studentFeeView = view.getAsJsonArray("student_fee").get(0).getAsJsonObject();
        payment.addProperty("pdf_link", State.str(studentFeeView, "pdf_link"));
        return Reply.ok("offline".equals(type) ? "Your payment evidence has been received." : "Payment recorded.", studentFeeView);
    }

    /**
     * A fee as the student sees it: the fee's fields, its items (each "paid" once a counted payment
     * covered it or nothing is left to pay) and one student_fee entry with the totals.
     */
    private JsonObject feeView(State st, JsonObject fee, JsonObject student) {
        JsonObject studentFee = studentFee(st, fee, student);
        Totals t = totals(st, fee, studentFee);
        JsonObject o = State.object("id", State.json(fee.get("id")),
                "session_id", st.nameOf("sessions", State.str(fee, "session_id")),
                "term_id", st.nameOf("terms", State.str(fee, "term_id")),
                "school_type", State.str(fee, "school_type"), "class", st.nameOf("classes", State.str(student, "class_id")),
                "description", State.str(fee, "description"), "account_no", State.str(fee, "account_no"),
                "due_date", State.str(fee, "due_date"), "payment_type", State.str(fee, "payment_type"),
                "created_at", State.str(fee, "created_at"));
        JsonArray items = new JsonArray();
        for (JsonObject item : items(fee)) {
            boolean paid = t.outstanding <= 0 || t.paidItems.contains(State.str(item, "id"));
            items.add(State.object("id", State.json(item.get("id")), "item_name", State.str(item, "item_name"),
                    "cost", number(item, "cost"), "status", paid ? "paid" : "not_paid"));
        }
        o.add("items", items);

        String offlineKey;
        String offlineText;
        if (t.awaiting > 0) {
            boolean full = t.awaiting + 0.5 >= t.outstanding;
            offlineKey = full ? "full_payment_awaiting" : "half_payment_awaiting";
            offlineText = full ? "Awaiting Approval" : "Part Payment Awaiting Approval";
        } else if (t.paidOffline > 0 && t.outstanding <= 0) {
            offlineKey = "fully_paid";
            offlineText = "Fully Paid";
        } else if (t.paidOffline > 0) {
            offlineKey = "partly_paid";
            offlineText = "Partly Paid";
        } else {
            offlineKey = "not_paid";
            offlineText = "Not Paid";
        }
        JsonObject last = t.payments.isEmpty() ? null : t.payments.get(t.payments.size() - 1);
        String studentDiscountType = kind(studentFee, "student_discount_type");
        JsonObject sf = State.object("student_fee_id", State.json(studentFee.get("id")),
                "payment_type", last == null ? State.str(fee, "payment_type") : State.str(last, "type"),
                "offline_paystatus_key", offlineKey, "offline_status_text", offlineText,
                "online_status", t.paidOnline > 0 && t.outstanding <= 0 ? "paid" : "not_paid",
                "outstanding_amount", t.outstanding, "total_amount", t.total,
                "school_fee_discount", number(fee, "discount"), "school_fee_discount_type", kind(fee, "discount_type"),
                "student_fee_discount", number(studentFee, "student_discount"), "student_fee_discount_type", studentDiscountType,
                "school_fee_tax", number(fee, "tax"),
                "school_discount_text", discountText(st, fee, "discount", "discount_type", t.schoolDiscount),
                "student_discount_text", discountText(st, studentFee, "student_discount", "student_discount_type", t.studentDiscount),
                "school_tax_text", "+ " + money(st, t.tax) + " (" + plain(num(fee, "tax")) + "%)",
                "pdf_link", statement(st, fee, student, studentFee, t));
        JsonArray studentFees = new JsonArray();
        studentFees.add(sf);
        o.add("student_fee", studentFees);
        return o;
    }

    /**
     * The fee's totals for one student: the item subtotal less the school's then the student's
     * discount (a percentage of what is left, or a flat amount), plus tax in percent; what card
     * payments and approved receipts paid, and what receipts still wait for approval.
     */
    static final class Totals {
        double subtotal, schoolDiscount, studentDiscount, tax, total, paidOnline, paidOffline, awaiting, outstanding;
        final Set<String> paidItems = new HashSet<>();
        final List<JsonObject> payments = new ArrayList<>();
    }

    private static Totals totals(State st, JsonObject fee, JsonObject studentFee) {
        Totals t = new Totals();
        for (JsonObject item : items(fee)) t.subtotal += num(item, "cost");
        t.schoolDiscount = discount(t.subtotal, num(fee, "discount"), State.str(fee, "discount_type"));
        double afterSchool = t.subtotal - t.schoolDiscount;
        t.studentDiscount = discount(afterSchool, num(studentFee, "student_discount"), State.str(studentFee, "student_discount_type"));
        double afterDiscounts = afterSchool - t.studentDiscount;
        t.tax = afterDiscounts * num(fee, "tax") / 100.0;
        t.total = round2(afterDiscounts + t.tax);
        for (JsonObject p : st.records("fee_payments")) {
            if (!State.same(p, "student_fee_id", State.str(studentFee, "id"))) continue;
            t.payments.add(p);
            String status = State.str(p, "status");
            boolean counted = "paid".equals(status) || "approved".equals(status);
            if ("awaiting".equals(status)) t.awaiting += num(p, "amount");
            if (!counted) continue;
            if ("online".equals(State.str(p, "type"))) t.paidOnline += num(p, "amount");
            else t.paidOffline += num(p, "amount");
            if (p.has("items") && p.get("items").isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray("items")) t.paidItems.add(e.getAsString());
            }
        }
        t.outstanding = Math.max(0, round2(t.total - t.paidOnline - t.paidOffline));
        return t;
    }

    private static double discount(double amount, double discount, String type) {
        return "percentage".equals(type) ? amount * discount / 100.0 : discount;
    }

    /**
     * The student's record for a fee; made (without a discount) the first time the fee is read for
     * a student who has none, so its id can go with the card transaction.
     */
    private static JsonObject studentFee(State st, JsonObject fee, JsonObject student) {
        for (JsonObject sf : st.records("student_fees")) {
            if (State.same(sf, "fee_id", State.str(fee, "id")) && State.same(sf, "student_id", State.str(student, "id"))) return sf;
        }
        return st.add("student_fees", State.object("fee_id", State.json(fee.get("id")), "student_id", State.json(student.get("id")),
                "student_discount", 0, "student_discount_type", "flat"));
    }

    /**
     * A card transaction stored for this student fee (type "tuition") whose reference no payment
     * has used yet.
     */
    private static JsonObject unusedTransaction(State st, JsonObject student, String studentFeeId) {
        JsonElement section = st.root().get("registration");
        JsonElement list = section != null && section.isJsonObject() ? section.getAsJsonObject().get("transactions") : null;
        if (list == null || !list.isJsonArray()) return null;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (!State.same(t, "type", "tuition") || !State.same(t, "student_fee_id", studentFeeId)
                    || !State.same(t, "account_id", State.str(student, "id"))) continue;
            if (st.find("fee_payments", "reference_id", State.str(t, "reference_id")) == null) return t;
        }
        return null;
    }

    /**
     * The fee statement PDF: items, discounts, tax, total, each payment and what is outstanding.
     */
    private static String statement(State st, JsonObject fee, JsonObject student, JsonObject studentFee, Totals t) {
        List<String> lines = new ArrayList<>();
        lines.add(State.str(st.obj("school"), "school_name"));
        lines.add("Student: " + State.fullName(student) + " (" + State.str(student, "admission_no") + ")");
        lines.add(st.nameOf("sessions", State.str(fee, "session_id")) + ", " + st.nameOf("terms", State.str(fee, "term_id")));
        lines.add("");
        for (JsonObject item : items(fee)) lines.add(State.str(item, "item_name") + ": " + money(st, num(item, "cost")));
        lines.add("Subtotal: " + money(st, t.subtotal));
        lines.add("School discount: - " + money(st, t.schoolDiscount));
        lines.add("Student discount: - " + money(st, t.studentDiscount));
        lines.add("Tax: + " + money(st, t.tax));
        lines.add("Total: " + money(st, t.total));
        lines.add("");
        for (JsonObject p : t.payments) {
            lines.add(State.str(p, "created_at") + "  " + State.str(p, "type") + "  " + money(st, num(p, "amount"))
                    + "  " + State.str(p, "status") + (p.has("reference_id") ? "  ref " + State.str(p, "reference_id") : ""));
        }
        lines.add("Outstanding: " + money(st, t.outstanding));
        return MiniPdf.file(st, "fee-statement-" + State.str(studentFee, "id") + ".pdf",
                State.str(fee, "description") + " - Statement", lines);
    }

    // ---------------------------------------------------------------- ICT subscription

    /**
     * The ICT subscription of a session for the logged-in student (NewGetSchoolFeeResponse): one
     * row per term of the session when it is paid by term, else one row for the session, each with
     * its payment if there is one.
     */
    private Reply subscriptionList(Req q) {
        JsonObject student = student(q);
        if (student == null) return Reply.refuse(422, "Only a student has a subscription.");
        State st = q.state();
        JsonObject ict = st.obj("ict_subscription");
        JsonObject session = st.findById("sessions", q.param("session_id"));
        if (session == null) return Reply.refuse(404, "No such session.");
        boolean byTerm = "term".equals(State.str(ict, "type"));
        double amount = num(ict, "amount");
        String sessionStatus = State.same(st.currentSession(), "id", State.str(session, "id")) ? "Active" : "Inactive";
        JsonArray rows = new JsonArray();
        List<JsonObject> periods = new ArrayList<>();
        if (byTerm) periods.addAll(st.filter("terms", t -> State.same(t, "session_id", State.str(session, "id"))));
        else periods.add(null);
        for (JsonObject term : periods) {
            JsonObject payment = subscriptionPayment(st, student, State.str(session, "id"), term == null ? null : State.str(term, "id"));
            JsonArray paid = new JsonArray();
            if (payment != null) {
                paid.add(State.object("session_id", State.str(session, "id"), "term_id", term == null ? "" : State.str(term, "id"),
                        "paid_amount", plain(num(payment, "amount")), "status", payStatus(payment),
                        "gateway", State.str(payment, "gateway"),
                        "pdf_link", State.str(payment, "pdf_link") != null ? State.str(payment, "pdf_link")
                                : subscriptionReceipt(st, student, State.str(payment, "reference_id"))));
            }
            JsonArray items = new JsonArray();
            items.add(State.object("item_name", State.str(ict, "title"), "cost", (int) amount));
            JsonObject row = State.object("id", term == null ? State.json(session.get("id")) : State.json(term.get("id")),
                    "studentFee", new JsonArray(), "paidData", paid, "get_online_payment", "1", "tax", 0,
                    "created_at", State.str(ict, "created_at"), "updated_at", State.str(ict, "created_at"),
                    "description", State.str(ict, "description"), "account_no", State.str(ict, "account_no"),
                    "discount_type", "flat", "discount", 0, "balance", payment == null ? amount : 0,
                    "due_date", term == null ? State.str(session, "end_date") : State.str(term, "end_date"),
                    "school_type", State.str(st.obj("school"), "school_type"),
                    "term", term == null ? "" : State.str(term, "term"), "term_id", term == null ? "" : State.str(term, "id"),
                    "session", State.str(session, "session"), "session_id", State.str(session, "id"),
                    "class", st.nameOf("classes", State.str(student, "class_id")), "session_status", sessionStatus,
                    "items", items);
            rows.add(row);
        }
        JsonObject data = State.object("isSessionActive", !byTerm && State.bool(ict, "active"),
                "isTermActive", byTerm && State.bool(ict, "active"),
                "sectionTitle", State.str(ict, "title"), "section_slug", "ict", "sectionId", 1,
                "amount_to_be_paid", amount, "service_charges", num(ict, "service_charges"),
                "subscriptionType", State.str(ict, "type"));
        data.add("section_items", rows);
        return Reply.ok("Success", data);
    }

    /**
     * Stores a paid subscription (body StoreSubscription): the ticked terms of a session, or the
     * whole session. Each term (or the session) may be paid once; the amount must be the
     * subscription's amount for what is paid for, with the service charge.
     */
    private Reply storeSubscription(Req q) {
        JsonObject student = student(q);
        if (student == null) return Reply.refuse(422, "Only a student can pay a subscription.");
        State st = q.state();
        JsonObject ict = st.obj("ict_subscription");
        JsonObject body = q.jsonObject();
        String reference = State.str(body, "reference_id");
        if (reference == null || reference.trim().isEmpty()) return Reply.refuse(422, "The payment reference is required.");
        if (st.find("subscription_payments", "reference_id", reference) != null) return Reply.refuse(422, "This payment has already been recorded.");
        JsonObject session = st.findById("sessions", State.str(body, "session_id"));
        if (session == null) return Reply.refuse(422, "Unknown session.");
        String type = State.str(body, "payment_type");
        List<JsonObject> terms = new ArrayList<>();
        if ("term".equals(type)) {
            if (!body.has("terms") || !body.get("terms").isJsonArray() || body.getAsJsonArray("terms").size() == 0) {
                return Reply.refuse(422, "Please select a term.");
            }
            for (JsonElement e : body.getAsJsonArray("terms")) {
                JsonObject term = st.findById("terms", State.str(e.getAsJsonObject(), "term_id"));
                if (term == null || !State.same(term, "session_id", State.str(session, "id"))) return Reply.refuse(422, "Unknown term.");
                if (subscriptionPayment(st, student, State.str(session, "id"), State.str(term, "id")) != null) {
                    return Reply.refuse(422, State.str(term, "term") + " is already paid.");
                }
                terms.add(term);
            }
        } else if ("session".equals(type)) {
            if (subscriptionPayment(st, student, State.str(session, "id"), null) != null) {
                return Reply.refuse(422, State.str(session, "session") + " is already paid.");
            }
            terms.add(null);
        } else {
            return Reply.refuse(422, "Unknown payment type.");
        }
        double base = num(ict, "amount") * terms.size();
        double expected = base + base * num(ict, "service_charges") / 100.0;
        double amount = num(body, "amount");
        if (Math.abs(amount - expected) > terms.size() + 0.5) {
            return Reply.refuse(422, "The amount should be " + money(st, expected) + ".");
        }
        for (JsonObject term : terms) {
            st.add("subscription_payments", State.object("student_id", State.json(student.get("id")),
                    "session_id", State.json(session.get("id")), "term_id", term == null ? null : State.json(term.get("id")),
                    "amount", amount / terms.size(), "status", "paid", "gateway", "paystack", "reference_id", reference,
                    "pdf_link", null, "created_at", st.now()));
        }
        String pdf = subscriptionReceipt(st, student, reference);
        for (JsonObject p : st.filter("subscription_payments", p -> State.same(p, "reference_id", reference))) {
            p.addProperty("pdf_link", pdf);
        }
        return Reply.ok("Your " + State.str(ict, "title") + " payment was successful.", null);
    }

    /**
     * The receipt PDF of one subscription payment: the session, the terms it covered (or the whole
     * session), the amount and the reference.
     */
    private static String subscriptionReceipt(State st, JsonObject student, String reference) {
        List<JsonObject> paid = st.filter("subscription_payments", p -> State.same(p, "reference_id", reference));
        List<String> lines = new ArrayList<>();
        lines.add(State.str(st.obj("school"), "school_name"));
        lines.add("Student: " + State.fullName(student) + " (" + State.str(student, "admission_no") + ")");
        lines.add("Session: " + st.nameOf("sessions", State.str(paid.get(0), "session_id")));
        double amount = 0;
        for (JsonObject p : paid) {
            lines.add(State.str(p, "term_id") == null ? "Whole session" : st.nameOf("terms", State.str(p, "term_id")));
            amount += num(p, "amount");
        }
        lines.add("Amount paid: " + money(st, amount));
        lines.add("Reference: " + reference);
        lines.add("Paid on: " + State.str(paid.get(0), "created_at"));
        return MiniPdf.file(st, "subscription-" + reference + ".pdf", State.str(st.obj("ict_subscription"), "title") + " - Receipt", lines);
    }

    /**
     * The subscription check before a report download: whether this term (or the session) is paid
     * and how, whether the whole session is paid, whether the subscription is in force and its
     * mode ("online" or "offline").
     */
    private Reply paidSubscription(Req q) {
        JsonObject student = student(q);
        if (student == null) return Reply.refuse(422, "Only a student has a subscription.");
        State st = q.state();
        JsonObject ict = st.obj("ict_subscription");
        String sessionId = q.param("session_id");
        String termId = q.param("term_id");
        if (termId != null && termId.isEmpty()) termId = null;
        JsonObject payment = termId == null && "term".equals(State.str(ict, "type"))
                ? null : subscriptionPayment(st, student, sessionId, termId);
        boolean sessionPaid = sessionPaid(st, student, sessionId);
        String status = payment != null ? payStatus(payment) : sessionPaid ? "paid" : "not_paid";
        return Reply.ok("Success", null)
                .with("subscription_paid", payment != null || sessionPaid)
                .with("payment_status", status)
                .with("is_subscription_active", State.bool(ict, "active"))
                .with("paid_session_terms", sessionPaid)
                .with("sub_type", State.str(ict, "mode"));
    }

    /**
     * The student's subscription payment for a term (termId null: for the whole session), or null.
     */
    static JsonObject subscriptionPayment(State st, JsonObject student, String sessionId, String termId) {
        for (JsonObject p : st.records("subscription_payments")) {
            if (State.same(p, "student_id", State.str(student, "id")) && State.same(p, "session_id", sessionId)
                    && State.same(p, "term_id", termId) && !"rejected".equals(State.str(p, "status"))) {
                return p;
            }
        }
        return null;
    }

    /**
     * True when the session is paid as a whole, or every one of its terms is paid.
     */
    static boolean sessionPaid(State st, JsonObject student, String sessionId) {
        JsonObject whole = subscriptionPayment(st, student, sessionId, null);
        if (whole != null) return !"awaiting".equals(State.str(whole, "status"));
        List<JsonObject> terms = st.filter("terms", t -> State.same(t, "session_id", sessionId));
        if (terms.isEmpty()) return false;
        for (JsonObject term : terms) {
            JsonObject p = subscriptionPayment(st, student, sessionId, State.str(term, "id"));
            if (p == null || "awaiting".equals(State.str(p, "status"))) return false;
        }
        return true;
    }

    /**
     * "paid" (card), "paid_offline" (a receipt the school approved) or "awaiting" (a receipt not
     * yet approved).
     */
    static String payStatus(JsonObject payment) {
        String status = State.str(payment, "status");
        if ("awaiting".equals(status)) return "awaiting";
        return "offline".equals(State.str(payment, "gateway")) ? "paid_offline" : "paid";
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The logged-in student, or null for staff; staff are then refused with 422, not 403, since the
     * app logs out on a 401 or 403 status (a staff push of type "report" opens the student reports).
     */
    static JsonObject student(Req q) {
        return q.isStudent() ? q.account() : null;
    }

    private static List<JsonObject> items(JsonObject fee) {
        List<JsonObject> out = new ArrayList<>();
        if (fee.has("items") && fee.get("items").isJsonArray()) {
            for (JsonElement e : fee.getAsJsonArray("items")) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject itemOf(JsonObject fee, String id) {
        for (JsonObject item : items(fee)) if (State.same(item, "id", id)) return item;
        return null;
    }

    private static String classNames(State st, JsonObject fee) {
        StringBuilder names = new StringBuilder();
        if (fee.has("class_ids") && fee.get("class_ids").isJsonArray()) {
            for (JsonElement e : fee.getAsJsonArray("class_ids")) {
                if (names.length() > 0) names.append(", ");
                names.append(st.nameOf("classes", e.getAsString()));
            }
        }
        return names.toString();
    }

    private static String discountText(State st, JsonObject o, String field, String typeField, double amount) {
        if ("percentage".equals(State.str(o, typeField))) return "- " + money(st, amount) + " (" + plain(num(o, field)) + "%)";
        return "- " + money(st, amount);
    }

    /**
     * A discount type that is never null ("flat" when missing), since the app compares it.
     */
    private static String kind(JsonObject o, String field) {
        String s = State.str(o, field);
        return s == null ? "flat" : s;
    }

    static double num(JsonObject o, String field) {
        String s = State.str(o, field);
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonElement number(JsonObject o, String field) {
        return State.json(num(o, field));
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String plain(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(round2(v));
    }

    static String money(State st, double amount) {
        NumberFormat f = NumberFormat.getNumberInstance(Locale.US);
        f.setMaximumFractionDigits(2);
        String currency = State.str(st.obj("fee_settings"), "currency");
        return (currency == null ? "" : currency) + f.format(amount);
    }

    /**
     * The bytes of a Base64 image, given plain or as a data URI (padding optional); null when
     * missing or not Base64.
     */
    private static byte[] decodeImage(String attachment) {
        if (attachment == null || attachment.trim().isEmpty()) return null;
        String b64 = attachment.contains(",") ? attachment.substring(attachment.indexOf(',') + 1) : attachment;
        try {
            byte[] data = Base64.getMimeDecoder().decode(b64.trim());
            return data.length == 0 ? null : data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
