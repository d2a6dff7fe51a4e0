//! Refer a shop: the GCash payout details are checked here; the page and saving are the office's.
use crate::lists::{field_error, need};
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

pub fn page_request(s: &ReferSession, _unix_now: i64) -> R<OfficeRequest> {
    need(&s.shop, "refer")?;
    Err(on_server())
}

pub fn read_page(_s: &ReferSession, _status: u16, _body: String) -> R<ReferPage> {
    Err(on_server())
}

pub fn gcash_request(
    s: &ReferSession,
    _fields: ReferGcashFields,
    _unix_now: i64,
) -> R<OfficeRequest> {
    need(&s.shop, "refer")?;
    Err(on_server())
}

pub fn read_gcash(_s: &ReferSession, _status: u16, _body: String) -> R<ReferGcashSaved> {
    Err(on_server())
}
