//! The suppliers screens: list, form, save, delete.
use crate::db::err;
use crate::lists::{self, field_error, opt, text, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "suppliers";

/// (value, label key)
const CATEGORIES: &[(&str, &str)] = &[("goods", "suppliers_goods"), ("cost", "suppliers_cost")];
const GENDERS: &[(&str, &str)] = &[
    ("", "common_none_selected_text"),
    ("1", "common_gender_male"),
    ("0", "common_gender_female"),
];
const PAYEES: &[(&str, &str)] = &[
    ("corporate", "rpos_bir_supplier_payee_corporate"),
    ("individual", "rpos_bir_supplier_payee_individual"),
];
const VAT: &[(&str, &str)] = &[
    ("vat", "rpos_bir_supplier_vat_registered"),
    ("non_vat", "rpos_bir_supplier_non_vat"),
    ("exempt", "rpos_bir_supplier_vat_exempt"),
];
/// Expanded withholding tax codes: code, rate, kind key, payee type (WI.. individual, WC.. corporate).
const ATC: &[(&str, &str, &str, &str)] = &[
    ("WC158", "1%", "rpos_bir_atc_goods", "corporate"),
    ("WI158", "1%", "rpos_bir_atc_goods", "individual"),
    ("WC160", "2%", "rpos_bir_atc_services", "corporate"),
    ("WI160", "2%", "rpos_bir_atc_services", "individual"),
    ("WC100", "5%", "rpos_bir_atc_rentals", "corporate"),
    ("WI100", "5%", "rpos_bir_atc_rentals", "individual"),
];

fn key_of(list: &[(&str, &str)], v: &str) -> Option<String> {
    list.iter().find(|c| c.0 == v).map(|c| c.1.to_string())
}

fn labelled(list: &[(&str, &str)]) -> Vec<LabelledChoice> {
    list.iter()
        .map(|(v, k)| LabelledChoice {
            value: v.to_string(),
            label_key: k.to_string(),
        })
        .collect()
}

pub fn screen(s: &SuppliersSession) -> R<SuppliersScreen> {
    lists::need(&s.shop, M)?;
    Ok(SuppliersScreen {
        columns: lists::columns(&[
            ("people.person_id", "common_id", true),
            ("company_name", "suppliers_company_name", true),
            ("agency_name", "suppliers_agency_name", true),
            ("category", "suppliers_category", true),
            ("last_name", "common_last_name", true),
            ("first_name", "common_first_name", true),
            ("email", "common_email", true),
            ("phone_number", "common_phone_number", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
    })
}

const LIST: Spec = Spec {
    select: "p.person_id, s.company_name, s.agency_name, s.category, p.last_name, p.first_name, p.email, p.phone",
    from: "FROM people p JOIN suppliers s ON s.person_id = p.person_id WHERE p.deleted = 0",
    search: &[
        "s.company_name",
        "s.agency_name",
        "p.first_name",
        "p.last_name",
        "p.email",
        "p.phone",
        "s.account_number",
    ],
    sorts: &[
        ("people.person_id", "p.person_id"),
        ("company_name", "s.company_name COLLATE NOCASE"),
        ("agency_name", "s.agency_name COLLATE NOCASE"),
        ("category", "s.category"),
        ("last_name", "p.last_name COLLATE NOCASE"),
        ("first_name", "p.first_name COLLATE NOCASE"),
        ("email", "p.email COLLATE NOCASE"),
        ("phone_number", "p.phone"),
    ],
    default: "s.company_name COLLATE NOCASE, p.person_id",
};

pub fn list(s: &SuppliersSession, query: SuppliersQuery) -> R<SuppliersList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, query!(query), size, vec![], |r| {
            Ok(SupplierListRow {
                supplier_id: r.get(0)?,
                company_name: r.get(1)?,
                agency_name: r.get(2)?,
                category_key: key_of(CATEGORIES, &r.get::<_, String>(3)?).unwrap_or_default(),
                last_name: r.get(4)?,
                first_name: r.get(5)?,
                email: r.get(6)?,
                phone_number: r.get(7)?,
            })
        })
    })?;
    Ok(paged!(SuppliersList, p))
}

fn load(c: &Connection, id: i64) -> R<Option<SupplierFields>> {
    c.query_row(
        "SELECT s.company_name, s.category, s.agency_name, p.first_name, p.last_name, s.gender,
         p.email, p.phone, s.address_1, s.address_2, s.city, s.state, s.zip, s.country, s.comments,
         s.account_number, s.tax_id, s.bir_payee_type, s.bir_vat_status, s.bir_atc,
         s.bir_registered_name, s.bir_registered_address, s.bir_zip
         FROM people p JOIN suppliers s ON s.person_id = p.person_id
         WHERE p.person_id = ?1 AND p.deleted = 0",
        [id],
        |r| {
            let t = |i| -> rusqlite::Result<Option<String>> {
                Ok(r.get::<_, Option<String>>(i)?.and_then(opt))
            };
            Ok(SupplierFields {
                company_name: t(0)?,
                category: t(1)?,
                agency_name: t(2)?,
                first_name: t(3)?,
                last_name: t(4)?,
                gender: t(5)?,
                email: t(6)?,
                phone_number: t(7)?,
                address1: t(8)?,
                address2: t(9)?,
                city: t(10)?,
                state: t(11)?,
                zip: t(12)?,
                country: t(13)?,
                comments: t(14)?,
                account_number: t(15)?,
                tax_id: t(16)?,
                bir_payee_type: t(17)?,
                bir_vat_status: t(18)?,
                bir_atc: t(19)?,
                bir_registered_name: t(20)?,
                bir_registered_address: t(21)?,
                bir_zip: t(22)?,
            })
        },
    )
    .optional()
    .map_err(err)
}

fn form_of(id: Option<i64>, fields: SupplierFields, errors: Vec<FieldError>) -> SupplierForm {
    SupplierForm {
        supplier_id: id,
        fields,
        categories: labelled(CATEGORIES),
        genders: labelled(GENDERS),
        payee_types: labelled(PAYEES),
        vat_statuses: labelled(VAT),
        atc_codes: ATC
            .iter()
            .map(|(code, rate, kind, payee)| AtcChoice {
                code: code.to_string(),
                rate_text: rate.to_string(),
                kind_key: kind.to_string(),
                payee_key: key_of(PAYEES, payee).unwrap_or_default(),
            })
            .collect(),
        errors,
    }
}

pub fn form(s: &SuppliersSession, supplier_id: Option<i64>) -> R<SupplierForm> {
    lists::need(&s.shop, M)?;
    let fields = match supplier_id {
        Some(id) => s.shop.db(|c| load(c, id))?.ok_or(PosException::Invalid {
            detail: format!("no supplier {id}"),
        })?,
        None => SupplierFields {
            company_name: None,
            category: Some(CATEGORIES[0].0.into()),
            agency_name: None,
            first_name: None,
            last_name: None,
            gender: None,
            email: None,
            phone_number: None,
            address1: None,
            address2: None,
            city: None,
            state: None,
            zip: None,
            country: None,
            comments: None,
            account_number: None,
            tax_id: None,
            bir_payee_type: Some(PAYEES[0].0.into()),
            bir_vat_status: Some(VAT[0].0.into()),
            bir_atc: None,
            bir_registered_name: None,
            bir_registered_address: None,
            bir_zip: None,
        },
    };
    Ok(form_of(supplier_id, fields, vec![]))
}

/// The rules a supplier must meet.
pub fn check(f: &SupplierFields) -> Vec<FieldError> {
    let mut e = vec![];
    let mut bad = |field, key, args: &[&str], words| e.push(field_error(field, key, args, words));
    let req = "common_field_required";
    let digits =
        |s: &str, n: &[usize]| n.contains(&s.len()) && s.chars().all(|c| c.is_ascii_digit());
    if text(&f.company_name).is_empty() {
        bad(
            "company_name",
            req,
            &["suppliers_company_name"],
            "Company name is required.",
        );
    }
    if key_of(CATEGORIES, &text(&f.category)).is_none() {
        bad(
            "category",
            req,
            &["suppliers_category"],
            "Category is required.",
        );
    }
    if text(&f.first_name).is_empty() {
        bad(
            "first_name",
            req,
            &["common_first_name"],
            "First name is required.",
        );
    }
    if text(&f.last_name).is_empty() {
        bad(
            "last_name",
            req,
            &["common_last_name"],
            "Last name is required.",
        );
    }
    let email = text(&f.email);
    if !email.is_empty() && !lists::email_ok(&email) {
        bad(
            "email",
            "common_email_invalid_format",
            &[],
            "This e-mail address is not valid.",
        );
    }
    let tin: String = text(&f.tax_id)
        .chars()
        .filter(|c| *c != '-' && *c != ' ')
        .collect();
    if !tin.is_empty() && !digits(&tin, &[9, 12]) {
        bad(
            "tax_id",
            "suppliers_tax_id_invalid",
            &[],
            "A TIN has 9 or 12 digits.",
        );
    }
    let payee = text(&f.bir_payee_type);
    if key_of(PAYEES, &payee).is_none() {
        bad(
            "bir_payee_type",
            req,
            &["rpos_bir_supplier_payee_type"],
            "Payee type is required.",
        );
    }
    if key_of(VAT, &text(&f.bir_vat_status)).is_none() {
        bad(
            "bir_vat_status",
            req,
            &["rpos_bir_supplier_vat_status"],
            "VAT status is required.",
        );
    }
    let atc = text(&f.bir_atc);
    match ATC.iter().find(|a| a.0 == atc) {
        None if !atc.is_empty() => bad(
            "bir_atc",
            "rpos_bir_supplier_atc_unknown",
            &[],
            "Unknown ATC.",
        ),
        Some(a) if a.3 != payee => {
            let payee = key_of(PAYEES, a.3).unwrap_or_default();
            let words = "This ATC is for another payee type.";
            bad(
                "bir_atc",
                "rpos_bir_supplier_atc_payee_mismatch",
                &[&payee],
                words,
            );
        }
        _ => {}
    }
    let zip = text(&f.bir_zip);
    if !zip.is_empty() && !digits(&zip, &[4]) {
        bad(
            "bir_zip",
            "rpos_bir_supplier_zip_invalid",
            &[],
            "A ZIP code has 4 digits.",
        );
    }
    e
}

pub fn save(
    s: &SuppliersSession,
    supplier_id: Option<i64>,
    fields: SupplierFields,
) -> R<SupplierSaved> {
    lists::need(&s.shop, M)?;
    if let Some(id) = supplier_id {
        if s.shop.db(|c| load(c, id))?.is_none() {
            return Err(PosException::Invalid {
                detail: format!("no supplier {id}"),
            });
        }
    }
    let errors = check(&fields);
    if !errors.is_empty() {
        return Ok(SupplierSaved::Refused {
            form: form_of(supplier_id, fields, errors),
            toast: None,
        });
    }
    let f = &fields;
    let id = s.shop.db(|c| {
        lists::tx(c, || {
            let (first, last) = (text(&f.first_name), text(&f.last_name));
            let (email, phone) = (text(&f.email), text(&f.phone_number));
            let id = lists::save_person(c, "suppliers", supplier_id, &first, &last, &email, &phone)?;
            c.execute(
                "UPDATE suppliers SET company_name = ?1, category = ?2, agency_name = ?3, gender = ?4,
                 address_1 = ?5, address_2 = ?6, city = ?7, state = ?8, zip = ?9, country = ?10,
                 comments = ?11, account_number = ?12, tax_id = ?13, bir_payee_type = ?14,
                 bir_vat_status = ?15, bir_atc = ?16, bir_registered_name = ?17,
                 bir_registered_address = ?18, bir_zip = ?19 WHERE person_id = ?20",
                params![
                    text(&f.company_name),
                    text(&f.category),
                    text(&f.agency_name),
                    opt(text(&f.gender)),
                    text(&f.address1),
                    text(&f.address2),
                    text(&f.city),
                    text(&f.state),
                    text(&f.zip),
                    text(&f.country),
                    text(&f.comments),
                    opt(text(&f.account_number)),
                    text(&f.tax_id),
                    text(&f.bir_payee_type),
                    text(&f.bir_vat_status),
                    text(&f.bir_atc),
                    text(&f.bir_registered_name),
                    text(&f.bir_registered_address),
                    text(&f.bir_zip),
                    id
                ],
            )
            .map_err(err)?;
            Ok(id)
        })
    })?;
    let key = if supplier_id.is_some() {
        "suppliers_successful_updating"
    } else {
        "suppliers_successful_adding"
    };
    Ok(SupplierSaved::Saved {
        supplier_id: id,
        toast: lists::toast(true, key, &[&text(&f.company_name)]),
    })
}

pub fn delete(s: &SuppliersSession, supplier_ids: Vec<i64>) -> R<SuppliersDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let ids: Vec<i64> = supplier_ids
            .into_iter()
            .filter(|id| {
                c.query_row("SELECT 1 FROM suppliers WHERE person_id = ?1", [id], |_| {
                    Ok(())
                })
                .is_ok()
            })
            .collect();
        lists::soft_delete(c, "people", "person_id", &ids)
    })?;
    Ok(SuppliersDeleted {
        done,
        toast: lists::deleted(M, done),
    })
}
