//! Refer a shop: the office's referrals made into the page; the GCash payout details are checked
//! here, then saved by the office.
use crate::lists::{self, field_error};
use crate::*;

/// The refusal the refer page shows when the office cannot serve referrals.
fn on_server() -> PosException {
    PosException::Forbidden {
        key: "refer_old_server".into(),
    }
}

pub fn check_gcash(_s: &ReferSession, fields: ReferGcashFields) -> R<Vec<FieldError>> {
    let mut e = vec![];
    if fields.name.trim().is_empty() {
        e.push(field_error(
            "gcash_name",
            "common_field_required",
            &[],
            "GCash name is required.",
        ));
    }
    let digits: String = fields
        .number
        .chars()
        .filter(|c| !matches!(c, ' ' | '-'))
        .collect();
    let local = digits.strip_prefix("+63").map(|d| format!("0{d}"));
    let n = local.as_deref().unwrap_or(&digits);
    if n.len() != 11 || !n.starts_with("09") || !n.chars().all(|c| c.is_ascii_digit()) {
        e.push(field_error(
            "gcash_number",
            "common_field_required",
            &[],
            "Type the 11-digit GCash number, like 0917 123 4567.",
        ));
    }
    Ok(e)
}

fn ask(
    s: &ReferSession,
    method: &str,
    path: &str,
    body: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    sync::ask(
        &s.shop,
        "refer",
        on_server(),
        method,
        path.into(),
        body,
        unix_now,
    )
}

fn said(key: &str, args: Vec<String>) -> PageMessage {
    PageMessage {
        key: key.into(),
        args,
        suffix: None,
    }
}

pub fn page_request(s: &ReferSession, unix_now: i64) -> R<OfficeRequest> {
    ask(s, "GET", "sync/refer", String::new(), unix_now)
}

/// The office's referrals as the page: sign-ups earned or sent count toward the levels; the totals
/// add up each status's amounts.
pub fn read_page(s: &ReferSession, status: u16, body: String) -> R<ReferPage> {
    let v = devices::answer(status, &body)?;
    let style = lists::money_style(&s.shop)?;
    let money = |c: i64| money::format_money(c, style.clone()).unwrap_or_default();
    let t = |v: &serde_json::Value, k: &str| v[k].as_str().unwrap_or_default().to_string();
    let given = v["referrals"].as_array().cloned().unwrap_or_default();
    let sum = |st: &str| -> i64 {
        given
            .iter()
            .filter(|r| r["status"] == st)
            .filter_map(|r| r["amount"].as_i64())
            .sum()
    };
    let counted = given
        .iter()
        .filter(|r| r["status"] == "earned" || r["status"] == "sent")
        .count() as i64;
    let rungs = v["levels"].as_array().cloned().unwrap_or_default();
    let need = |r: &serde_json::Value| r["need"].as_i64().unwrap_or_default();
    let level = rungs
        .iter()
        .filter(|r| need(r) <= counted)
        .last()
        .map(|r| t(r, "name"));
    let next = rungs.iter().find(|r| need(r) > counted).map(|r| ReferNext {
        level: t(r, "level"),
        name_key: t(r, "name"),
        need: need(r),
        to_go: need(r) - counted,
        percent: counted * 100 / need(r),
    });
    let next_line = match &next {
        Some(n) => said(
            "rpos_refer_next",
            vec![n.to_go.to_string(), n.name_key.clone()],
        ),
        None => said("rpos_refer_top", vec![]),
    };
    let (earned, sent, waiting) = (sum("earned"), sum("sent"), sum("waiting"));
    Ok(ReferPage {
        link: v["link"].as_str().map(Into::into),
        code: v["code"].as_str().map(Into::into),
        facebook: v["facebook"].as_str().map(Into::into),
        amount: money(v["per_signup"].as_i64().unwrap_or_default()),
        level,
        levels: rungs
            .iter()
            .map(|r| ReferLevel {
                level: t(r, "level"),
                name: said("rpos_refer_level", vec![t(r, "name")]),
                need: need(r),
                need_words: said("rpos_refer_level_need", vec![need(r).to_string()]),
                earned: need(r) <= counted,
            })
            .collect(),
        next_line,
        next,
        counted,
        totals: ReferTotals {
            earned,
            sent,
            waiting,
            earned_text: money(earned),
            sent_text: money(sent),
            waiting_text: money(waiting),
        },
        referrals: given
            .iter()
            .map(|r| Referral {
                id: t(r, "id"),
                business: t(r, "business"),
                place: t(r, "place"),
                status: t(r, "status"),
                status_key: format!("rpos_refer_{}", t(r, "status")),
                paid: (r["status"] == "sent").then(|| {
                    said(
                        "rpos_refer_paid",
                        vec![money(r["amount"].as_i64().unwrap_or_default())],
                    )
                }),
            })
            .collect(),
        gcash_name: t(&v, "gcash_name"),
        gcash_number: t(&v, "gcash_number"),
        demo: false,
    })
}

/// The payout account, checked here first; the number goes as its 11 digits.
pub fn gcash_request(
    s: &ReferSession,
    fields: ReferGcashFields,
    unix_now: i64,
) -> R<OfficeRequest> {
    if let Some(e) = check_gcash(s, fields.clone())?.into_iter().next() {
        return Err(PosException::Invalid { detail: e.words });
    }
    let digits: String = fields
        .number
        .chars()
        .filter(|c| c.is_ascii_digit())
        .collect();
    let number = digits
        .strip_prefix("63")
        .map(|d| format!("0{d}"))
        .unwrap_or(digits);
    let body = serde_json::json!({ "name": fields.name.trim(), "number": number });
    ask(s, "POST", "sync/refer/gcash", body.to_string(), unix_now)
}

pub fn read_gcash(s: &ReferSession, status: u16, body: String) -> R<ReferGcashSaved> {
    let v = devices::answer(status, &body)?;
    let errors: Vec<FieldError> = v["errors"]
        .as_array()
        .into_iter()
        .flatten()
        .map(|e| {
            field_error(
                e["field"].as_str().unwrap_or_default(),
                "",
                &[],
                e["words"].as_str().unwrap_or_default(),
            )
        })
        .collect();
    if !errors.is_empty() {
        return Ok(ReferGcashSaved::Invalid { errors });
    }
    Ok(ReferGcashSaved::Saved {
        page: read_page(s, status, body)?,
    })
}
