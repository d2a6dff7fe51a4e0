//! The customers screens: list, form, save, delete.
//! customers.discount is in hundredths (percent or currency per discount_type 0/1).
use crate::db::err;
use crate::lists::{self, field_error, opt, text, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "customers";

pub fn screen(s: &CustomersSession) -> R<CustomersScreen> {
    lists::need(&s.shop, M)?;
    Ok(CustomersScreen {
        columns: lists::columns(&[
            ("people.person_id", "common_id", true),
            ("last_name", "common_last_name", true),
            ("first_name", "common_first_name", true),
            ("email", "common_email", true),
            ("phone_number", "common_phone_number", true),
            ("total", "common_total_spent", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        currency_symbol: shop::info(&s.shop)?.currency_symbol,
    })
}

const LIST: Spec = Spec {
    select: "p.person_id, p.last_name, p.first_name, p.email, p.phone, coalesce((SELECT sum(total)
             FROM sales WHERE customer_id = p.person_id AND status = 0), 0) AS spent",
    from: "FROM people p JOIN customers c ON c.person_id = p.person_id WHERE p.deleted = 0",
    search: &[
        "p.first_name",
        "p.last_name",
        "p.first_name || ' ' || p.last_name",
        "p.email",
        "p.phone",
        "c.company_name",
        "c.account_number",
    ],
    sorts: &[
        ("people.person_id", "p.person_id"),
        ("last_name", "p.last_name COLLATE NOCASE"),
        ("first_name", "p.first_name COLLATE NOCASE"),
        ("email", "p.email COLLATE NOCASE"),
        ("phone_number", "p.phone"),
        ("total", "spent"),
    ],
    default: "p.last_name COLLATE NOCASE, p.first_name COLLATE NOCASE, p.person_id",
};

pub fn list(s: &CustomersSession, query: CustomersQuery) -> R<CustomersList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let style = lists::money_style(&s.shop)?;
    let q = query!(query);
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, q, size, vec![], |r| {
            Ok(CustomerListRow {
                person_id: r.get(0)?,
                last_name: r.get(1)?,
                first_name: r.get(2)?,
                email: r.get(3)?,
                phone_number: r.get(4)?,
                total_text: money::format_money(r.get(5)?, style.clone()).unwrap_or_default(),
            })
        })
    })?;
    Ok(paged!(CustomersList, p))
}

/// The stored customer as form fields, with its registration time and employee.
fn load(c: &Connection, id: i64) -> R<Option<(CustomerFields, String, Option<i64>)>> {
    c.query_row(
        "SELECT c.consent, p.first_name, p.last_name, c.gender, p.email, p.phone, c.address_1,
         c.address_2, c.city, c.state, c.zip, c.country, c.comments, c.discount_type,
         c.discount_code, c.discount, c.company_name, c.account_number, c.tax_id, c.package_id,
         c.sales_tax_code_id, t.name, c.taxable, c.created, c.employee_id
         FROM people p JOIN customers c ON c.person_id = p.person_id
         LEFT JOIN taxes t ON CAST(t.tax_id AS TEXT) = c.sales_tax_code_id
         WHERE p.person_id = ?1 AND p.deleted = 0",
        [id],
        |r| {
            let t = |i| -> rusqlite::Result<Option<String>> {
                Ok(r.get::<_, Option<String>>(i)?.and_then(opt))
            };
            let discount: i64 = r.get(15)?;
            Ok((
                CustomerFields {
                    consent: r.get(0)?,
                    first_name: t(1)?,
                    last_name: t(2)?,
                    gender: t(3)?,
                    email: t(4)?,
                    phone_number: t(5)?,
                    address1: t(6)?,
                    address2: t(7)?,
                    city: t(8)?,
                    state: t(9)?,
                    zip: t(10)?,
                    country: t(11)?,
                    comments: t(12)?,
                    discount_type: Some(r.get::<_, i64>(13)?.to_string()),
                    discount_code: Some(r.get(14)?),
                    discount: money::to_decimal(discount, 2).ok(),
                    company_name: t(16)?,
                    account_number: t(17)?,
                    tax_id: t(18)?,
                    package_id: t(19)?,
                    sales_tax_code_id: t(20)?,
                    sales_tax_code_name: t(21)?,
                    taxable: r.get(22)?,
                },
                r.get(23)?,
                r.get(24)?,
            ))
        },
    )
    .optional()
    .map_err(err)
}

fn blank() -> CustomerFields {
    CustomerFields {
        consent: false,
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
        discount_type: Some("0".into()),
        discount_code: Some(String::new()),
        discount: None,
        company_name: None,
        account_number: None,
        tax_id: None,
        package_id: None,
        sales_tax_code_id: None,
        sales_tax_code_name: None,
        taxable: true,
    }
}

/// The form around `fields`: choice lists, read-outs and `errors`.
fn form_of(
    s: &CustomersSession,
    person_id: Option<i64>,
    fields: CustomerFields,
    errors: Vec<FieldError>,
    now: &str,
) -> R<CustomerForm> {
    let info = shop::info(&s.shop)?;
    let (stamp, employee, points) = s.shop.db(|c| {
        let saved: Option<(String, Option<i64>, i64)> = match person_id {
            Some(id) => c
                .query_row(
                    "SELECT created, employee_id, points FROM customers WHERE person_id = ?1",
                    [id],
                    |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
                )
                .optional()
                .map_err(err)?,
            None => None,
        };
        let (stamp, by, points) = saved.unwrap_or((now.into(), Some(s.shop.person_id), 0));
        let employee = match by {
            Some(id) => lists::person_name(c, id)?,
            None => String::new(),
        };
        Ok((stamp, employee, points))
    })?;
    let tax_codes = s
        .shop
        .db(|c| lists::choices(c, "SELECT tax_id, name FROM taxes ORDER BY name"))?;
    Ok(CustomerForm {
        person_id,
        fields,
        errors,
        // None, then the special buyers' codes the register knows, each its percent off.
        discount_codes: std::iter::once(("", "0".into(), false))
            .chain(
                register::SPECIALS
                    .iter()
                    .map(|s| (s.0, money::to_decimal(s.1, 2).unwrap_or_default(), true)),
            )
            .map(|(code, discount_text, percent_only)| DiscountCodeChoice {
                code: code.into(),
                label: code.into(),
                discount_text,
                percent_only,
            })
            .collect(),
        rewards: info.rewards_enabled,
        packages: vec![],
        points: points.to_string(),
        destination_tax: info.destination_tax,
        tax_codes,
        employee,
        date_text: lists::date_text(&info.date_format, &stamp),
        stats: match person_id {
            Some(id) => s.shop.db(|c| stats(c, id, &info))?,
            None => None,
        },
        currency_symbol: info.currency_symbol,
        currency_after: false,
    })
}

/// The customer's completed sales in figures; None before the first sale.
fn stats(c: &Connection, id: i64, info: &ShopInfo) -> R<Option<CustomerStats>> {
    let q =
        "SELECT count(*), coalesce(sum(total), 0), coalesce(max(total), 0), coalesce(min(total), 0)
             FROM sales WHERE customer_id = ?1 AND status = 0";
    let (n, sum, max, min): (i64, i64, i64, i64) = c
        .query_row(q, [id], |r| {
            Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?))
        })
        .map_err(err)?;
    if n == 0 {
        return Ok(None);
    }
    let q = "SELECT coalesce(sum(i.quantity), 0), coalesce(avg(CASE WHEN i.discount_type = 0
             THEN i.discount END), 0) FROM sales_items i JOIN sales s ON s.sale_id = i.sale_id
             WHERE s.customer_id = ?1 AND s.status = 0";
    let (qty, discount): (i64, f64) = c
        .query_row(q, [id], |r| Ok((r.get(0)?, r.get(1)?)))
        .map_err(err)?;
    let style = MoneyStyle {
        symbol: String::new(),
        decimals: info.currency_decimals.clamp(0, 6) as u8,
        thousands: info.thousands_separator,
    };
    let m = |v: i64| money::format_money(v, style.clone());
    Ok(Some(CustomerStats {
        total_text: m(sum)?,
        max_text: m(max)?,
        min_text: m(min)?,
        average_text: m((sum as f64 / n as f64).round() as i64)?,
        quantity_text: money::format_quantity(qty, info.quantity_decimals.clamp(0, 3) as u8)?,
        avg_discount_text: money::to_decimal(discount.round() as i64, 2)?,
    }))
}

pub fn form(s: &CustomersSession, person_id: Option<i64>, now: String) -> R<CustomerForm> {
    lists::need(&s.shop, M)?;
    let fields = match person_id {
        Some(id) => {
            s.shop
                .db(|c| load(c, id))?
                .ok_or(PosException::Invalid {
                    detail: format!("no customer {id}"),
                })?
                .0
        }
        None => blank(),
    };
    form_of(s, person_id, fields, vec![], &now)
}

/// The rules a customer must meet; `id` is the customer being edited.
fn check(c: &Connection, id: Option<i64>, f: &CustomerFields, tax: bool) -> R<Vec<FieldError>> {
    let mut e = vec![];
    let mut bad = |field, key, args: &[&str], words| e.push(field_error(field, key, args, words));
    let req = "common_field_required";
    if !f.consent {
        bad(
            "consent",
            req,
            &["customers_consent"],
            "Consent is required.",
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
    let other = "SELECT 1 FROM people p JOIN customers c ON c.person_id = p.person_id
                 WHERE p.deleted = 0 AND p.person_id <> ?2 AND ";
    let taken = |cond: &str, v: &str| {
        lists::exists(c, &format!("{other}{cond}"), params![v, id.unwrap_or(0)])
    };
    let email = text(&f.email);
    if !email.is_empty() && !lists::email_ok(&email) {
        bad(
            "email",
            "common_email_invalid_format",
            &[],
            "This e-mail address is not valid.",
        );
    } else if !email.is_empty() && taken("lower(p.email) = lower(?1)", &email)? {
        bad(
            "email",
            "customers_email_duplicate",
            &[],
            "Another customer has this e-mail.",
        );
    }
    let account = text(&f.account_number);
    if !account.is_empty() && taken("c.account_number = ?1", &account)? {
        let words = "Another customer has this account number.";
        bad(
            "account_number",
            "customers_account_number_duplicate",
            &[],
            words,
        );
    }
    let d = text(&f.discount);
    let fixed = f.discount_type.as_deref() == Some("1");
    match money::parse_amount(if d.is_empty() { "0".into() } else { d }, 2) {
        Ok(v) if v >= 0 && (v <= 10_000 || fixed) => {}
        _ => bad(
            "discount",
            "customers_discount_invalid",
            &[],
            "The discount is not valid.",
        ),
    }
    let code = text(&f.sales_tax_code_name);
    if tax && !code.is_empty() && !lists::exists(c, "SELECT 1 FROM taxes WHERE name = ?1", [&code])?
    {
        let words = "There is no such tax code.";
        bad(
            "sales_tax_code_name",
            "customers_tax_code_invalid",
            &[],
            words,
        );
    }
    Ok(e)
}

pub fn save(
    s: &CustomersSession,
    person_id: Option<i64>,
    fields: CustomerFields,
    now: String,
) -> R<CustomerSaved> {
    lists::need(&s.shop, M)?;
    let info = shop::info(&s.shop)?;
    if let Some(id) = person_id {
        if s.shop.db(|c| load(c, id))?.is_none() {
            return Err(PosException::Invalid {
                detail: format!("no customer {id}"),
            });
        }
    }
    let errors = s
        .shop
        .db(|c| check(c, person_id, &fields, info.destination_tax))?;
    if !errors.is_empty() {
        let form = form_of(s, person_id, fields, errors, &now)?;
        return Ok(CustomerSaved::Refused { form, toast: None });
    }
    let f = &fields;
    let fixed = f.discount_type.as_deref() == Some("1");
    let d = text(&f.discount);
    let discount = money::parse_amount(if d.is_empty() { "0".into() } else { d }, 2).unwrap_or(0);
    let tax_code = if info.destination_tax {
        s.shop
            .db(|c| {
                c.query_row(
                    "SELECT tax_id FROM taxes WHERE name = ?1",
                    [text(&f.sales_tax_code_name)],
                    |r| r.get::<_, i64>(0),
                )
                .optional()
                .map_err(err)
            })?
            .map(|v| v.to_string())
    } else {
        None
    };
    let name = format!("{} {}", text(&f.first_name), text(&f.last_name));
    let id =
        s.shop.db(|c| {
            lists::tx(c, || {
                let (first, last) = (text(&f.first_name), text(&f.last_name));
                let (email, phone) = (text(&f.email), text(&f.phone_number));
                let id =
                    lists::save_person(c, "customers", person_id, &first, &last, &email, &phone)?;
                if person_id.is_none() {
                    c.execute(
                        "UPDATE customers SET created = ?1, employee_id = ?2 WHERE person_id = ?3",
                        params![now, s.shop.person_id, id],
                    )
                    .map_err(err)?;
                }
                let account = opt(text(&f.account_number));
                c.execute(
                "UPDATE customers SET consent = ?1, gender = ?2, address_1 = ?3, address_2 = ?4,
                 city = ?5, state = ?6, zip = ?7, country = ?8, comments = ?9, discount_type = ?10,
                 discount_code = ?11, discount = ?12, company_name = ?13, account_number = ?14,
                 tax_id = ?15, package_id = ?16, sales_tax_code_id = ?17, taxable = ?18
                 WHERE person_id = ?19",
                params![
                    f.consent,
                    f.gender.clone().filter(|g| g == "0" || g == "1"),
                    text(&f.address1),
                    text(&f.address2),
                    text(&f.city),
                    text(&f.state),
                    text(&f.zip),
                    text(&f.country),
                    text(&f.comments),
                    fixed as i64,
                    text(&f.discount_code),
                    discount,
                    text(&f.company_name),
                    account,
                    text(&f.tax_id),
                    if info.rewards_enabled { opt(text(&f.package_id)) } else { None },
                    tax_code,
                    f.taxable,
                    id
                ],
            )
            .map_err(err)?;
                Ok(id)
            })
        })?;
    let key = if person_id.is_some() {
        "customers_successful_updating"
    } else {
        "customers_successful_adding"
    };
    Ok(CustomerSaved::Saved {
        person_id: id,
        toast: lists::toast(true, key, &[name.trim()]),
    })
}

pub fn delete(s: &CustomersSession, person_ids: Vec<i64>) -> R<CustomersDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        let ids: Vec<i64> = person_ids
            .iter()
            .copied()
            .filter(|id| {
                c.query_row("SELECT 1 FROM customers WHERE person_id = ?1", [id], |_| {
                    Ok(())
                })
                .is_ok()
            })
            .collect();
        lists::soft_delete(c, "people", "person_id", &ids)
    })?;
    Ok(CustomersDeleted {
        done,
        toast: lists::deleted(M, done),
    })
}
