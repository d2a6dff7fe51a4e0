//! The settings screen: tabs of fields kept in the config table (key/value), the branch and
//! reward-package rows, and the checks on the shop's info.
use crate::db::{self, err};
use crate::lists;
use crate::*;
use rusqlite::{params, Connection};

const M: &str = "config";

/// One field: key, kind, label, default, required, options ("v=Label|..." or "sql:..."), min, max.
type F = (
    &'static str,
    &'static str,
    &'static str,
    &'static str,
    bool,
    &'static str,
    &'static str,
    &'static str,
);
/// One tab: id, name, title, sections (id, title, fields).
type T = (
    &'static str,
    &'static str,
    &'static str,
    &'static [(&'static str, &'static str, &'static [F])],
);

const NO_OPTIONS: &str = "";
const TABS: &[T] = &[
    ("info", "Shop info", "Your shop's name and contacts", &[("info", "Shop", &[
        ("company", "text", "Shop name", "", true, NO_OPTIONS, "", "255"),
        ("address", "textarea", "Address", "", true, NO_OPTIONS, "", "255"),
        ("phone", "tel", "Phone", "", true, NO_OPTIONS, "", "40"),
        ("email", "email", "E-mail", "", false, NO_OPTIONS, "", "255"),
        ("website", "text", "Website", "", false, NO_OPTIONS, "", "255"),
        ("return_policy", "textarea", "Return policy", "", false, NO_OPTIONS, "", "1000"),
    ])]),
    ("general", "General", "How the register works", &[
        ("register", "Register", &[
            ("lines_per_page", "select", "Rows per page", "25", false, "10=10|25=25|50=50|100=100", "", ""),
            ("default_sales_discount", "number", "Default sale discount (%)", "0", false, NO_OPTIONS, "0", "100"),
            ("print_after_sale", "check", "Print the receipt after each sale", "1", false, NO_OPTIONS, "", ""),
            ("register_layout", "select", "Register layout", "grid", false, "grid=Item grid|list=Item list", "", ""),
        ]),
        ("cash", "Cash", &[
            ("cashup_shifts", "number", "Shifts per day", "1", false, NO_OPTIONS, "1", "9"),
            ("cash_rounding", "check", "Round cash totals", "0", false, NO_OPTIONS, "", ""),
        ]),
    ]),
    ("receipt", "Receipt", "What the receipt shows", &[("receipt", "Receipt", &[
        ("receipt_show_taxes", "check", "Show taxes", "1", false, NO_OPTIONS, "", ""),
        ("receipt_show_total_discount", "check", "Show the total discount", "1", false, NO_OPTIONS, "", ""),
        ("receipt_show_description", "check", "Show item descriptions", "0", false, NO_OPTIONS, "", ""),
        ("receipt_font_size", "number", "Font size", "12", false, NO_OPTIONS, "8", "24"),
    ])]),
    ("locale", "Language and money", "Language, money and time", &[
        ("locale_language", "Language", &[
            ("language", "select", "Language", "en", true, "en=English|tl=Tagalog", "", ""),
        ]),
        ("locale_money", "Money", &[
            ("currency_symbol", "text", "Currency symbol", "₱", true, NO_OPTIONS, "", "8"),
            ("currency_decimals", "select", "Money decimals", "2", false, "0=0|1=1|2=2", "", ""),
            ("cash_decimals", "select", "Cash decimals", "2", false, "0=0|1=1|2=2", "", ""),
            ("tax_decimals", "select", "Tax decimals", "2", false, "0=0|1=1|2=2|3=3|4=4", "", ""),
            ("quantity_decimals", "select", "Quantity decimals", "0", false, "0=0|1=1|2=2|3=3", "", ""),
            ("thousands_separator", "check", "Thousands separator", "1", false, NO_OPTIONS, "", ""),
        ]),
        ("locale_time", "Date and time", &[
            ("timezone", "select", "Time zone", "Asia/Manila", true, "Asia/Manila=Asia/Manila|Asia/Singapore=Asia/Singapore|UTC=UTC", "", ""),
            ("date_format", "select", "Date format", "m/d/Y", false, "m/d/Y=12/31/2026|d/m/Y=31/12/2026|Y-m-d=2026-12-31|M j, Y=Dec 31, 2026", "", ""),
            ("time_format", "select", "Time format", "H:i:s", false, "H:i:s=24 hours|h:i:s a=12 hours", "", ""),
        ]),
    ]),
    ("tax", "Tax", "How taxes are charged", &[
        ("tax", "Tax", &[
            ("tax_included", "check", "Prices include tax", "1", false, NO_OPTIONS, "", ""),
            ("default_tax_1_name", "text", "Tax 1 name", "VAT", false, NO_OPTIONS, "", "40"),
            ("default_tax_1_rate", "number", "Tax 1 rate (%)", "12", false, NO_OPTIONS, "0", "100"),
            ("default_tax_2_name", "text", "Tax 2 name", "", false, NO_OPTIONS, "", "40"),
            ("default_tax_2_rate", "number", "Tax 2 rate (%)", "", false, NO_OPTIONS, "0", "100"),
            ("sc_pwd_vat_exempt", "check", "Senior citizen and PWD VAT exemption", "0", false, NO_OPTIONS, "", ""),
        ]),
        ("tax_advanced", "Destination tax", &[
            ("use_destination_based_tax", "check", "Tax by the customer's place", "0", false, NO_OPTIONS, "", ""),
            ("default_tax_code", "select", "Default tax code", "", false,
             "sql:SELECT tax_code_id, tax_code || ' ' || tax_code_name FROM tax_codes WHERE deleted = 0 ORDER BY tax_code", "", ""),
            ("default_tax_category", "select", "Default tax category", "", false,
             "sql:SELECT tax_category_id, tax_category FROM tax_categories WHERE deleted = 0 ORDER BY tax_group_sequence", "", ""),
            ("default_tax_jurisdiction", "select", "Default tax jurisdiction", "", false,
             "sql:SELECT jurisdiction_id, jurisdiction_name FROM tax_jurisdictions WHERE deleted = 0 ORDER BY jurisdiction_name", "", ""),
        ]),
    ]),
    ("invoice", "Invoices", "Invoice, quote and work order numbers", &[("invoice", "Invoices", &[
        ("invoice_enable", "check", "Use invoices", "0", false, NO_OPTIONS, "", ""),
        ("invoice_type", "select", "Invoice type", "invoice", false, "invoice=Invoice|tax_invoice=Tax invoice", "", ""),
        ("sales_invoice_format", "text", "Sales invoice format", "{CO}", false, NO_OPTIONS, "", "255"),
        ("recv_invoice_format", "text", "Receiving invoice format", "{CO}", false, NO_OPTIONS, "", "255"),
        ("last_used_invoice_number", "number", "Last invoice number", "0", false, NO_OPTIONS, "0", ""),
        ("sales_quote_format", "text", "Quote format", "Q%y{QSEQ:6}", false, NO_OPTIONS, "", "255"),
        ("last_used_quote_number", "number", "Last quote number", "0", false, NO_OPTIONS, "0", ""),
        ("line_sequence", "select", "Line order", "0", false, "0=As entered|1=Items first|2=Kits first", "", ""),
        ("invoice_default_comments", "textarea", "Invoice comments", "", false, NO_OPTIONS, "", "1000"),
        ("quote_default_comments", "textarea", "Quote comments", "", false, NO_OPTIONS, "", "1000"),
        ("invoice_email_message", "textarea", "Invoice e-mail message", "", false, NO_OPTIONS, "", "1000"),
        ("work_order_enable", "check", "Use work orders", "0", false, NO_OPTIONS, "", ""),
        ("work_order_format", "text", "Work order format", "W%y{WSEQ:6}", false, NO_OPTIONS, "", "255"),
        ("last_used_work_order_number", "number", "Last work order number", "0", false, NO_OPTIONS, "0", ""),
    ])]),
    ("barcode", "Barcodes", "How item labels print", &[("barcode", "Barcodes", &[
        ("barcode_type", "select", "Barcode type", "Code128", false, "Code128=Code 128|Code39=Code 39|Ean13=EAN-13|Ean8=EAN-8", "", ""),
        ("barcode_content", "radio", "Barcode holds", "id", false, "id=Item id|number=Item number", "", ""),
        ("barcode_width", "number", "Width (px)", "250", false, NO_OPTIONS, "60", "1000"),
        ("barcode_height", "number", "Height (px)", "50", false, NO_OPTIONS, "10", "500"),
    ])]),
    ("bir", "BIR", "Your BIR registration and machines", &[
        ("bir_business", "Business", &[
            ("tin", "text", "TIN", "", true, NO_OPTIONS, "", "20"),
            ("operated_by", "text", "Operated by", "", false, NO_OPTIONS, "", "255"),
        ]),
        ("bir_machine", "Machines", &[
            ("", "note", "Each register that issues receipts is its own BIR machine.", "", false, NO_OPTIONS, "", ""),
        ]),
    ]),
    ("clock", "Time clock", "Clocking in and out", &[]),
    ("ewallets", "E-wallets", "E-wallets and their fees", &[]),
    ("stock", "Branches", "Your shop's branches", &[]),
    ("reward", "Rewards", "Customer reward packages", &[]),
    ("system", "System", "This device and the app", &[]),
];
const SYSTEM_TABS: &[(&str, &str)] = &[("system_info", "Device")];

fn tab_of(id: &str) -> R<&'static T> {
    TABS.iter()
        .find(|t| t.0 == id || (t.0 == "system" && SYSTEM_TABS.iter().any(|s| s.0 == id)))
        .ok_or(PosException::Invalid {
            detail: format!("no settings tab {id}"),
        })
}

fn options(c: &Connection, spec: &str) -> R<Vec<SettingsOption>> {
    if let Some(sql) = spec.strip_prefix("sql:") {
        return Ok(lists::choices(c, sql)?
            .into_iter()
            .map(|ch| SettingsOption {
                value: ch.value,
                label: ch.name,
            })
            .collect());
    }
    Ok(spec
        .split('|')
        .filter(|o| !o.is_empty())
        .map(|o| {
            let (v, l) = o.split_once('=').unwrap_or((o, o));
            SettingsOption {
                value: v.into(),
                label: l.into(),
            }
        })
        .collect())
}

fn item(c: &Connection, f: &F, value: Option<String>) -> R<SettingsItem> {
    Ok(SettingsItem {
        kind: f.1.into(),
        key: f.0.into(),
        label: f.2.into(),
        required: f.4,
        help: String::new(),
        tip: String::new(),
        value: value.unwrap_or_else(|| f.3.into()),
        values: vec![],
        options: options(c, f.5)?,
        disabled: false,
        placeholder: String::new(),
        prefix: String::new(),
        suffix: String::new(),
        min: f.6.into(),
        max: if f.1 == "number" {
            f.7.into()
        } else {
            String::new()
        },
        max_length: if f.1 == "number" {
            0
        } else {
            f.7.parse().unwrap_or(0)
        },
        choices: vec![],
        choices_note: String::new(),
        shown_when: String::new(),
        lines: vec![],
        level: String::new(),
        row: 0,
    })
}

pub fn screen(s: &SettingsSession) -> R<SettingsScreen> {
    lists::need(&s.shop, M)?;
    let name = |t: &(&str, &str)| SettingsTabName {
        id: t.0.into(),
        name: t.1.into(),
        title: String::new(),
    };
    Ok(SettingsScreen {
        title: "Settings".into(),
        tabs: TABS
            .iter()
            .map(|t| SettingsTabName {
                id: t.0.into(),
                name: t.1.into(),
                title: t.2.into(),
            })
            .collect(),
        system_tabs: SYSTEM_TABS.iter().map(name).collect(),
        super_user: s.shop.db(|c| support(c, s.shop.person_id))?,
        online_only: false,
        read_only: read_only(s)?,
    })
}

/// Whether `person` is the shop's support (the super user), who keeps its BIR machines.
fn support(c: &Connection, person: i64) -> R<bool> {
    let sql = "SELECT 1 FROM people WHERE person_id = ?1 AND role = 'support'";
    lists::exists(c, sql, [person])
}

/// A device paired to a shop server only reads its settings.
fn read_only(s: &SettingsSession) -> R<bool> {
    Ok(!s.shop.standalone && !shop::device(&s.shop)?.link.is_empty())
}

/// What the shop info lacks.
fn checks(c: &Connection) -> R<SettingsChecks> {
    let mut items = vec![];
    for (key, what) in [
        ("company", "the shop's name"),
        ("address", "the shop's address"),
        ("phone", "a phone number"),
    ] {
        if db::get(c, "config", key)?
            .unwrap_or_default()
            .trim()
            .is_empty()
        {
            items.push(SettingsCheck {
                id: key.into(),
                level: "warn".into(),
                message: format!("Receipts need {what}."),
                fields: vec![key.into()],
                go: "field".into(),
                target: key.into(),
                go_label: "Fill in".into(),
            });
        }
    }
    let ok = items.is_empty();
    Ok(SettingsChecks {
        badge: true,
        ok,
        title: if ok {
            "Your shop info is complete".into()
        } else {
            format!("{} thing(s) to fill in", items.len())
        },
        text: String::new(),
        items,
    })
}

fn blank_page(t: &T, sub: &str) -> SettingsPage {
    SettingsPage {
        tab: t.0.into(),
        sub: sub.into(),
        title: t.2.into(),
        required_note: String::new(),
        checks: None,
        sections: vec![],
        submit: String::new(),
        rows: None,
        archived_title: String::new(),
        archived_intro: String::new(),
        archived: vec![],
        archive_confirms: vec![],
        spots: None,
        machines: None,
        switch: None,
        wallets: None,
        fees: None,
        web_note: String::new(),
        web: String::new(),
        info: vec![],
        read_only: false,
        read_only_note: String::new(),
    }
}

fn page(s: &SettingsSession, id: &str, device: Option<&SettingsDevice>) -> R<SettingsPage> {
    let t = tab_of(id)?;
    let sub = if t.0 == "system" {
        if id == "system" {
            SYSTEM_TABS[0].0
        } else {
            id
        }
    } else {
        ""
    };
    let mut p = blank_page(t, sub);
    p.read_only = read_only(s)?;
    if p.read_only {
        p.read_only_note = "Change these settings in the office.".into();
        p.web = "paired".into();
    }
    let here = shop::bir_machine_id(&s.shop)?;
    s.shop.db(|c| {
        for (sid, title, fields) in t.3.iter() {
            let items = fields
                .iter()
                .map(|f| item(c, f, db::get(c, "config", f.0)?))
                .collect::<R<_>>()?;
            p.sections.push(SettingsSection {
                id: sid.to_string(),
                title: title.to_string(),
                intro: String::new(),
                advanced: *sid == "tax_advanced",
                items,
            });
        }
        if !t.3.is_empty() {
            p.submit = "Save".into();
            if t.3.iter().any(|s| s.2.iter().any(|f| f.4)) {
                p.required_note = "Fields marked * are required.".into();
            }
        }
        match t.0 {
            "info" => p.checks = Some(checks(c)?),
            "stock" => rows_stock(c, &mut p)?,
            "reward" => rows_reward(c, &mut p)?,
            "bir" => p.machines = Some(machines(c, here, support(c, s.shop.person_id)?)?),
            "clock" => clock(c, &mut p)?,
            "ewallets" => wallets(c, &mut p)?,
            "system" => {
                let d = device.cloned().unwrap_or(SettingsDevice {
                    app_version: String::new(),
                    os: String::new(),
                    file_size: String::new(),
                });
                let line = |l: &str, v: &str| SettingsInfoLine {
                    label: l.into(),
                    value: v.into(),
                    state: String::new(),
                };
                p.info = vec![SettingsInfoPart {
                    title: "This device".into(),
                    lines: vec![
                        line("App version", &d.app_version),
                        line("System", &d.os),
                        line("Shop file", &d.file_size),
                        line("Core version", env!("CARGO_PKG_VERSION")),
                    ],
                }];
            }
            _ => {}
        }
        Ok(())
    })?;
    Ok(p)
}

fn rows_stock(c: &Connection, p: &mut SettingsPage) -> R<()> {
    let mut st = c
        .prepare("SELECT location_id, name, deleted FROM branches ORDER BY location_id")
        .map_err(err)?;
    let all: Vec<(i64, String, bool)> = st
        .query_map([], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    let open = all.iter().filter(|b| !b.2).count();
    let rows = all
        .iter()
        .filter(|b| !b.2)
        .map(|(id, n, _)| SettingsRow {
            id: Some(*id),
            field: format!("stock_location_{id}"),
            label: "Branch".into(),
            name: n.clone(),
            points: String::new(),
            points_label: String::new(),
            can_archive: open > 1,
        })
        .collect();
    p.rows = Some(SettingsRows {
        kind: "stock_location".into(),
        enabled_key: String::new(),
        enabled_label: String::new(),
        enabled: true,
        editable: true,
        row_word: "Branch".into(),
        rows,
        add: "Add a branch".into(),
        remove: "Remove".into(),
        archive: "Archive".into(),
        max_length: 255,
    });
    p.submit = "Save".into();
    for (id, n, gone) in &all {
        if *gone {
            p.archived.push(SettingsArchived {
                location_id: *id,
                name: n.clone(),
                note: "Archived: no sales or stock moves here.".into(),
                can_restore: true,
                restore: "Restore".into(),
                restore_confirm: format!("Restore {n}?"),
            });
        } else {
            p.archive_confirms.push(SettingsArchiveConfirm {
                location_id: *id,
                title: format!("Archive {n}?"),
                text: "The branch stays in your reports.".into(),
                points: vec![
                    "No new sales or stock moves here.".into(),
                    "You can restore it later.".into(),
                ],
                cancel: "Cancel".into(),
                go: "Archive".into(),
            });
        }
    }
    if !p.archived.is_empty() {
        p.archived_title = "Archived branches".into();
        p.archived_intro = "These branches take no sales.".into();
    }
    Ok(())
}

fn rows_reward(c: &Connection, p: &mut SettingsPage) -> R<()> {
    let mut st = c
        .prepare("SELECT package_id, package_name, points_percent FROM reward_packages WHERE deleted = 0 ORDER BY package_id")
        .map_err(err)?;
    let rows = st
        .query_map([], |r| {
            let id: i64 = r.get(0)?;
            let name: String = r.get(1)?;
            Ok(SettingsRow {
                id: Some(id),
                field: format!("customer_reward_{id}"),
                label: "Package".into(),
                points_label: format!("{name} %"),
                name,
                points: money::to_decimal(r.get(2)?, 2).unwrap_or_default(),
                can_archive: false,
            })
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    p.rows = Some(SettingsRows {
        kind: "customer_reward".into(),
        enabled_key: "customer_reward_enable".into(),
        enabled_label: "Give customers reward points".into(),
        enabled: db::get(c, "config", "customer_reward_enable")?.as_deref() == Some("1"),
        editable: true,
        row_word: "Package".into(),
        rows,
        add: "Add a package".into(),
        remove: "Remove".into(),
        archive: String::new(),
        max_length: 255,
    });
    p.submit = "Save".into();
    Ok(())
}

pub fn tab(
    s: &SettingsSession,
    tab: String,
    _now: String,
    device: SettingsDevice,
) -> R<SettingsPage> {
    lists::need(&s.shop, M)?;
    page(s, &tab, Some(&device))
}

fn toast(ok: bool, message: &str) -> SettingsToast {
    SettingsToast {
        kind: if ok { "success" } else { "danger" }.into(),
        message: message.into(),
    }
}

fn refused(errors: Vec<SettingsError>) -> SettingsSaved {
    SettingsSaved {
        saved: false,
        toast: toast(false, "Please correct the errors."),
        errors,
        page: None,
    }
}

fn may_change(s: &SettingsSession) -> R<()> {
    lists::need(&s.shop, M)?;
    if read_only(s)? {
        return Err(PosException::NotAllowed {
            detail: "settings_read_only".into(),
        });
    }
    Ok(())
}

/// The problem with `v` for field `f`, if any.
fn problem(c: &Connection, f: &F, v: &str) -> R<Option<String>> {
    let label = f.2;
    if v.is_empty() {
        return Ok(f.4.then(|| format!("{label} is required.")));
    }
    Ok(match f.1 {
        "number" => match v.parse::<f64>() {
            Err(_) => Some(format!("{label} must be a number.")),
            Ok(n) if f.6.parse::<f64>().map_or(false, |m| n < m) => {
                Some(format!("{label} must be at least {}.", f.6))
            }
            Ok(n) if f.7.parse::<f64>().map_or(false, |m| n > m) => {
                Some(format!("{label} must be at most {}.", f.7))
            }
            _ => None,
        },
        "select" | "radio" if !options(c, f.5)?.iter().any(|o| o.value == v) => {
            Some(format!("Choose a {}.", label.to_lowercase()))
        }
        "check" if v != "1" && v != "0" => Some(format!("{label} is on or off.")),
        "email" if !lists::email_ok(v) => Some(format!("{label} is not a valid e-mail address.")),
        _ if f
            .7
            .parse::<usize>()
            .map_or(false, |m| f.1 != "number" && v.chars().count() > m) =>
        {
            Some(format!("{label} is too long."))
        }
        _ => None,
    })
}

/// Saves the tab's posted fields; keys of other tabs are ignored, an unchecked box is "0".
pub fn save(
    s: &SettingsSession,
    tab: String,
    fields: Vec<SettingsField>,
    _now: String,
) -> R<SettingsSaved> {
    may_change(s)?;
    let t = tab_of(&tab)?;
    let known: Vec<&F> = t.3.iter().flat_map(|s| s.2.iter()).collect();
    let errors_and_values = s.shop.db(|c| {
        let mut errors = vec![];
        let mut values = vec![];
        for p in &fields {
            let Some(f) = known.iter().find(|f| f.0 == p.key) else {
                continue;
            };
            let mut v = p.value.trim().to_string();
            if f.1 == "check" && v.is_empty() {
                v = "0".into();
            }
            match problem(c, f, &v)? {
                Some(m) => errors.push(SettingsError {
                    field: f.0.into(),
                    message: m,
                }),
                None => values.push((f.0, v)),
            }
        }
        if errors.is_empty() {
            lists::tx(c, || {
                values
                    .iter()
                    .try_for_each(|(k, v)| db::set(c, "config", k, v))
            })?;
        }
        Ok(errors)
    })?;
    if !errors_and_values.is_empty() {
        return Ok(refused(errors_and_values));
    }
    Ok(SettingsSaved {
        saved: true,
        toast: toast(true, "Settings saved."),
        errors: vec![],
        page: Some(page(s, &tab, None)?),
    })
}

/// Saves the branches (stock) or reward packages (reward) table as posted: new rows are added,
/// rows left out are removed (branches: archived), names must be unique and non-empty.
pub fn save_rows(
    s: &SettingsSession,
    tab: String,
    enabled: bool,
    rows: Vec<SettingsRowPost>,
    _now: String,
) -> R<SettingsSaved> {
    may_change(s)?;
    let (table, key, name_col) = match tab.as_str() {
        "stock" => ("branches", "location_id", "name"),
        "reward" => ("reward_packages", "package_id", "package_name"),
        _ => {
            return Err(PosException::Invalid {
                detail: format!("no rows on settings tab {tab}"),
            })
        }
    };
    let kind = if tab == "stock" {
        "stock_location"
    } else {
        "customer_reward"
    };
    let mut errors = vec![];
    let mut new = 0;
    let mut seen: Vec<String> = vec![];
    let mut points = vec![];
    for r in &rows {
        let field = match r.id {
            Some(id) => format!("{kind}_{id}"),
            None => {
                new += 1;
                format!("{kind}_new_{}", new - 1)
            }
        };
        let name = r.name.trim().to_string();
        if name.is_empty() {
            errors.push(SettingsError {
                field: field.clone(),
                message: "Every row needs a name.".into(),
            });
        } else if seen.iter().any(|n| n.eq_ignore_ascii_case(&name)) {
            errors.push(SettingsError {
                field: field.clone(),
                message: format!("{name} is listed twice."),
            });
        }
        seen.push(name);
        let pts = if tab == "reward" {
            match money::parse_amount(r.points.clone(), 2) {
                Ok(v) if (0..=10000).contains(&v) => v,
                _ => {
                    errors.push(SettingsError {
                        field: format!("{field}_points"),
                        message: "Points must be a percent from 0 to 100.".into(),
                    });
                    0
                }
            }
        } else {
            0
        };
        points.push(pts);
    }
    if tab == "stock" && rows.is_empty() {
        errors.push(SettingsError {
            field: "stock_location".into(),
            message: "Keep at least one branch.".into(),
        });
    }
    if !errors.is_empty() {
        return Ok(refused(errors));
    }
    s.shop.db(|c| {
        lists::tx(c, || {
            let kept: Vec<i64> = rows.iter().filter_map(|r| r.id).collect();
            let ids: Vec<i64> = {
                let mut st = c.prepare(&format!("SELECT {key} FROM {table} WHERE deleted = 0")).map_err(err)?;
                let v = st.query_map([], |r| r.get(0)).map_err(err)?.collect::<Result<_, _>>().map_err(err)?;
                v
            };
            let gone: Vec<i64> = ids.into_iter().filter(|i| !kept.contains(i)).collect();
            lists::soft_delete(c, table, key, &gone)?;
            for (r, p) in rows.iter().zip(&points) {
                let name = r.name.trim();
                match r.id {
                    Some(id) if tab == "reward" => c.execute(
                        &format!("UPDATE {table} SET {name_col} = ?1, points_percent = ?2 WHERE {key} = ?3"),
                        params![name, p, id],
                    ),
                    Some(id) => c.execute(&format!("UPDATE {table} SET {name_col} = ?1 WHERE {key} = ?2"), params![name, id]),
                    None if tab == "reward" => c.execute(
                        &format!("INSERT INTO {table} ({name_col}, points_percent) VALUES (?1, ?2)"),
                        params![name, p],
                    ),
                    None => c
                        .execute(&format!("INSERT INTO {table} ({name_col}) VALUES (?1)"), [name])
                        .and_then(|n| {
                            // A new branch is open to everyone who sells.
                            c.execute(
                                "INSERT OR IGNORE INTO grants SELECT DISTINCT person_id, 'sales_' || ?1 FROM grants WHERE permission LIKE 'sales\\_%' ESCAPE '\\'",
                                [c.last_insert_rowid()],
                            )
                            .map(|_| n)
                        }),
                }
                .map_err(err)?;
            }
            if tab == "reward" {
                db::set(c, "config", "customer_reward_enable", if enabled { "1" } else { "0" })?;
            }
            Ok(())
        })
    })?;
    Ok(SettingsSaved {
        saved: true,
        toast: toast(true, "Settings saved."),
        errors: vec![],
        page: Some(page(s, &tab, None)?),
    })
}

fn set_branch(s: &SettingsSession, location_id: i64, deleted: bool) -> R<SettingsSaved> {
    may_change(s)?;
    let (done, name) = s.shop.db(|c| {
        let open: i64 = c
            .query_row("SELECT COUNT(*) FROM branches WHERE deleted = 0", [], |r| {
                r.get(0)
            })
            .map_err(err)?;
        if deleted && open <= 1 {
            return Ok((false, String::new()));
        }
        let n = c
            .execute(
                "UPDATE branches SET deleted = ?1 WHERE location_id = ?2 AND deleted <> ?1",
                params![deleted, location_id],
            )
            .map_err(err)?;
        let name: String = c
            .query_row(
                "SELECT name FROM branches WHERE location_id = ?1",
                [location_id],
                |r| r.get(0),
            )
            .unwrap_or_default();
        Ok((n > 0, name))
    })?;
    let message = match (done, deleted) {
        (true, true) => format!("{name} archived."),
        (true, false) => format!("{name} restored."),
        (false, true) => "This branch cannot be archived.".into(),
        (false, false) => "This branch cannot be restored.".into(),
    };
    Ok(SettingsSaved {
        saved: done,
        toast: toast(done, &message),
        errors: vec![],
        page: Some(page(s, "stock", None)?),
    })
}

pub fn archive_location(s: &SettingsSession, location_id: i64, _now: String) -> R<SettingsSaved> {
    set_branch(s, location_id, true)
}

pub fn restore_location(s: &SettingsSession, location_id: i64, _now: String) -> R<SettingsSaved> {
    set_branch(s, location_id, false)
}

fn machines(c: &Connection, here: Option<i64>, system: bool) -> R<SettingsMachines> {
    let mut st = c
        .prepare("SELECT machine_id, name, min, sn, ptu FROM bir_machines WHERE deleted = 0 ORDER BY machine_id")
        .map_err(err)?;
    let fact = |l: &str, v: String| SettingsFact {
        label: l.into(),
        missing: v.is_empty(),
        value: v,
    };
    let machines: Vec<SettingsMachine> = st
        .query_map([], |r| {
            let id: i64 = r.get(0)?;
            let name: String = r.get(1)?;
            Ok(SettingsMachine {
                machine_id: id,
                here: here == Some(id),
                other: String::new(),
                other_tip: String::new(),
                facts: vec![
                    fact("MIN", r.get(2)?),
                    fact("Serial number", r.get(3)?),
                    fact("PTU", r.get(4)?),
                ],
                counters: vec![],
                issued: false,
                remove_confirm: format!("Remove {name}?"),
                name,
            })
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    let mut m = SettingsMachines {
        title: "BIR machines".into(),
        help: "Each machine has its MIN and serial number from the BIR.".into(),
        // No machines yet is ready too: the card then offers Add under `none`.
        ready: machines
            .iter()
            .all(|m| m.facts.iter().take(2).all(|f| !f.missing)),
        not_ready: "Add a machine with its MIN and serial number.".into(),
        none: "No machines yet.".into(),
        machines: vec![],
        add: "Add a machine".into(),
        edit: "Edit".into(),
        remove: "Remove".into(),
        this_device: "(this device)".into(),
        device_none: if machines.iter().any(|m| m.here) {
            String::new()
        } else {
            "This device is no BIR machine.".into()
        },
        system,
    };
    // Issued: a machine with Z readings stays.
    for mut x in machines {
        x.issued = lists::exists(
            c,
            "SELECT 1 FROM z_readings WHERE machine_id = ?1",
            [x.machine_id],
        )?;
        m.machines.push(x);
    }
    Ok(m)
}

const MACHINE: &[F] = &[
    ("name", "text", "Name", "", true, NO_OPTIONS, "", "80"),
    ("min", "text", "MIN", "", true, NO_OPTIONS, "", "40"),
    (
        "sn",
        "text",
        "Serial number",
        "",
        true,
        NO_OPTIONS,
        "",
        "40",
    ),
    ("ptu", "text", "PTU", "", false, NO_OPTIONS, "", "40"),
];

fn machine_form_of(
    c: &Connection,
    id: Option<i64>,
    typed: &[(String, String)],
    errors: Vec<SettingsError>,
) -> R<SettingsMachineForm> {
    let fields = MACHINE
        .iter()
        .map(|f| item(c, f, typed.iter().find(|t| t.0 == f.0).map(|t| t.1.clone())))
        .collect::<R<_>>()?;
    Ok(SettingsMachineForm {
        machine_id: id,
        title: if id.is_some() {
            "Edit machine"
        } else {
            "Add a machine"
        }
        .into(),
        required_note: "Fields marked * are required.".into(),
        fields,
        errors,
        submit: "Save".into(),
    })
}

fn machine_values(c: &Connection, id: i64) -> R<Vec<(String, String)>> {
    use rusqlite::OptionalExtension;
    let row = c
        .query_row(
            "SELECT name, min, sn, ptu FROM bir_machines WHERE machine_id = ?1 AND deleted = 0",
            [id],
            |r| {
                (0..4)
                    .map(|i| r.get::<_, String>(i))
                    .collect::<Result<Vec<_>, _>>()
            },
        )
        .optional()
        .map_err(err)?
        .ok_or(PosException::Invalid {
            detail: format!("no machine {id}"),
        })?;
    Ok(MACHINE.iter().map(|f| f.0.to_string()).zip(row).collect())
}

pub fn machine_form(s: &SettingsSession, machine_id: Option<i64>) -> R<SettingsMachineForm> {
    lists::need(&s.shop, M)?;
    s.shop.db(|c| {
        let typed = match machine_id {
            Some(id) => machine_values(c, id)?,
            None => vec![],
        };
        machine_form_of(c, machine_id, &typed, vec![])
    })
}

pub fn save_machine(
    s: &SettingsSession,
    machine_id: Option<i64>,
    fields: Vec<SettingsField>,
    _now: String,
) -> R<SettingsMachineSaved> {
    may_change(s)?;
    let typed: Vec<(String, String)> = MACHINE
        .iter()
        .map(|f| {
            (
                f.0.to_string(),
                fields
                    .iter()
                    .find(|x| x.key == f.0)
                    .map(|x| x.value.trim().to_string())
                    .unwrap_or_default(),
            )
        })
        .collect();
    let form = s.shop.db(|c| {
        if let Some(id) = machine_id {
            machine_values(c, id)?;
        }
        let mut errors = vec![];
        for (f, (_, v)) in MACHINE.iter().zip(&typed) {
            if let Some(m) = problem(c, f, v)? {
                errors.push(SettingsError { field: f.0.into(), message: m });
            }
        }
        if lists::exists(
            c,
            "SELECT 1 FROM bir_machines WHERE min = ?1 AND deleted = 0 AND machine_id IS NOT ?2",
            params![typed[1].1, machine_id],
        )? {
            errors.push(SettingsError { field: "min".into(), message: "Another machine has this MIN.".into() });
        }
        if !errors.is_empty() {
            return Ok(Some(machine_form_of(c, machine_id, &typed, errors)?));
        }
        let v: Vec<&str> = typed.iter().map(|t| t.1.as_str()).collect();
        match machine_id {
            Some(id) => c.execute(
                "UPDATE bir_machines SET name = ?1, min = ?2, sn = ?3, ptu = ?4 WHERE machine_id = ?5",
                params![v[0], v[1], v[2], v[3], id],
            ),
            None => c.execute("INSERT INTO bir_machines (name, min, sn, ptu) VALUES (?1, ?2, ?3, ?4)", params![v[0], v[1], v[2], v[3]]),
        }
        .map_err(err)?;
        Ok(None)
    })?;
    Ok(match form {
        Some(form) => SettingsMachineSaved {
            saved: false,
            toast: None,
            form: Some(form),
            page: None,
        },
        None => SettingsMachineSaved {
            saved: true,
            toast: Some(toast(true, "Machine saved.")),
            form: None,
            page: Some(page(s, "bir", None)?),
        },
    })
}

/// Removes a machine that has issued no Z reading.
pub fn remove_machine(s: &SettingsSession, machine_id: i64, _now: String) -> R<SettingsSaved> {
    may_change(s)?;
    let done = s.shop.db(|c| {
        if lists::exists(
            c,
            "SELECT 1 FROM z_readings WHERE machine_id = ?1",
            [machine_id],
        )? {
            return Ok(false);
        }
        Ok(lists::soft_delete(c, "bir_machines", "machine_id", &[machine_id])? > 0)
    })?;
    let msg = if done {
        "Machine removed."
    } else {
        "This machine has readings and stays."
    };
    Ok(SettingsSaved {
        saved: done,
        toast: toast(done, msg),
        errors: vec![],
        page: Some(page(s, "bir", None)?),
    })
}

fn on(c: &Connection, key: &str) -> R<bool> {
    Ok(db::get(c, "config", key)?.as_deref() == Some("1"))
}

fn clock(c: &Connection, p: &mut SettingsPage) -> R<()> {
    let is_on = on(c, "timeclock_enable")?;
    let mut st = c
        .prepare(
            "SELECT b.location_id, b.name, s.lat, s.lng, s.radius, s.set_at FROM branches b
             LEFT JOIN clock_spots s ON s.location_id = b.location_id WHERE b.deleted = 0 ORDER BY b.name",
        )
        .map_err(err)?;
    let spots: Vec<SettingsSpot> = st
        .query_map([], |r| {
            let lat: Option<f64> = r.get(2)?;
            let set = lat.is_some();
            Ok(SettingsSpot {
                location_id: r.get(0)?,
                name: r.get(1)?,
                set,
                state: if set {
                    "Clock-in place set"
                } else {
                    "Anywhere"
                }
                .into(),
                meta: r
                    .get::<_, Option<String>>(5)?
                    .map(|a| format!("Set {}", &a[..a.len().min(10)]))
                    .unwrap_or_default(),
                lat: lat.unwrap_or(0.0),
                lng: r.get::<_, Option<f64>>(3)?.unwrap_or(0.0),
                radius: r.get::<_, Option<i64>>(4)?.unwrap_or(100),
                button: if set { "Change" } else { "Set place" }.into(),
            })
        })
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    let unset = spots.iter().any(|s| !s.set);
    p.switch = Some(SettingsSwitch {
        key: "timeclock_enable".into(),
        title: "Time clock".into(),
        lead: "Employees clock in and out on this app.".into(),
        label: "Use the time clock".into(),
        on: is_on,
        state: if is_on { "On" } else { "Off" }.into(),
        can_change: true,
        viewing: String::new(),
        when_on_title: "When on".into(),
        when_on: vec![
            "Employees clock in before their first sale.".into(),
            "The timesheet shows everyone's hours.".into(),
        ],
        when_off_title: "When off".into(),
        when_off: "Nobody clocks in; sales work as usual.".into(),
        kept: "Clock records are kept when you turn it off.".into(),
        who: "Only people who may change settings can switch this.".into(),
        next: if is_on && unset {
            "Set where each branch clocks in.".into()
        } else {
            String::new()
        },
        next_button: String::new(),
    });
    p.spots = Some(SettingsSpots {
        title: "Clock-in places".into(),
        intro: "Employees clock in only within the radius of their branch.".into(),
        phone: "Clocking in needs the phone's location.".into(),
        can_set: is_on,
        spots,
    });
    Ok(())
}

pub fn set_switch(s: &SettingsSession, tab: String, on: bool, _now: String) -> R<SettingsSaved> {
    may_change(s)?;
    if tab != "clock" {
        return Err(PosException::Invalid {
            detail: format!("no switch on settings tab {tab}"),
        });
    }
    s.shop
        .db(|c| db::set(c, "config", "timeclock_enable", if on { "1" } else { "0" }))?;
    Ok(SettingsSaved {
        saved: true,
        toast: toast(
            true,
            if on {
                "Time clock turned on."
            } else {
                "Time clock turned off."
            },
        ),
        errors: vec![],
        page: Some(page(s, "clock", None)?),
    })
}

fn spot_form_of(
    c: &Connection,
    location_id: i64,
    lat: String,
    lng: String,
    radius: i64,
    errors: Vec<SettingsError>,
) -> R<SettingsSpotForm> {
    use rusqlite::OptionalExtension;
    let name: String = c
        .query_row(
            "SELECT name FROM branches WHERE location_id = ?1 AND deleted = 0",
            [location_id],
            |r| r.get(0),
        )
        .optional()
        .map_err(err)?
        .ok_or(PosException::Invalid {
            detail: format!("no branch {location_id}"),
        })?;
    Ok(SettingsSpotForm {
        location_id,
        title: format!("Clock-in place of {name}"),
        name,
        lat,
        lng,
        radius,
        radius_label: "Radius (metres)".into(),
        radius_help: "From 30 to 1000 metres around the place.".into(),
        errors,
        submit: "Save".into(),
    })
}

pub fn spot_form(s: &SettingsSession, location_id: i64) -> R<SettingsSpotForm> {
    lists::need(&s.shop, M)?;
    s.shop.db(|c| {
        use rusqlite::OptionalExtension;
        let (lat, lng, radius) = c
            .query_row(
                "SELECT lat, lng, radius FROM clock_spots WHERE location_id = ?1",
                [location_id],
                |r| {
                    Ok((
                        r.get::<_, f64>(0)?.to_string(),
                        r.get::<_, f64>(1)?.to_string(),
                        r.get(2)?,
                    ))
                },
            )
            .optional()
            .map_err(err)?
            .unwrap_or((String::new(), String::new(), 100));
        spot_form_of(c, location_id, lat, lng, radius, vec![])
    })
}

pub fn save_spot(
    s: &SettingsSession,
    location_id: i64,
    lat: String,
    lng: String,
    radius: String,
    now: String,
) -> R<SettingsSpotSaved> {
    may_change(s)?;
    let num = |t: &str, lim: f64| t.trim().parse::<f64>().ok().filter(|v| v.abs() <= lim);
    let (la, ln) = (num(&lat, 90.0), num(&lng, 180.0));
    let r = radius
        .trim()
        .parse::<i64>()
        .ok()
        .filter(|r| (30..=1000).contains(r));
    let mut errors = vec![];
    let mut no = |f: &str, m: &str| {
        errors.push(SettingsError {
            field: f.into(),
            message: m.into(),
        })
    };
    if la.is_none() {
        no("lat", "The latitude is a number from -90 to 90.");
    }
    if ln.is_none() {
        no("lng", "The longitude is a number from -180 to 180.");
    }
    if r.is_none() {
        no("radius", "The radius is 30 to 1000 metres.");
    }
    let form = s.shop.db(|c| {
        let form = spot_form_of(
            c,
            location_id,
            lat.trim().into(),
            lng.trim().into(),
            r.unwrap_or(100),
            errors.clone(),
        )?;
        if !errors.is_empty() {
            return Ok(Some(form));
        }
        c.execute(
            "INSERT OR REPLACE INTO clock_spots VALUES (?1, ?2, ?3, ?4, ?5)",
            params![location_id, la, ln, r, now],
        )
        .map_err(err)?;
        Ok(None)
    })?;
    Ok(match form {
        Some(f) => SettingsSpotSaved {
            saved: false,
            toast: None,
            form: Some(f),
            page: None,
        },
        None => SettingsSpotSaved {
            saved: true,
            toast: Some(toast(true, "Clock-in place saved.")),
            form: None,
            page: Some(page(s, "clock", None)?),
        },
    })
}

/// E-wallet services with fees: (service, label).
const SERVICES: &[(&str, &str)] = &[("cash_in", "Cash in"), ("cash_out", "Cash out")];

/// (percent in hundredths, minimum in centavos) of each service of a wallet.
fn fees_of(c: &Connection, wallet_id: i64) -> R<Vec<(i64, i64)>> {
    use rusqlite::OptionalExtension;
    SERVICES
        .iter()
        .map(|sv| {
            Ok(c.query_row(
                "SELECT percent, minimum FROM wallet_fees WHERE wallet_id = ?1 AND service = ?2",
                params![wallet_id, sv.0],
                |r| Ok((r.get(0)?, r.get(1)?)),
            )
            .optional()
            .map_err(err)?
            .unwrap_or((0, 0)))
        })
        .collect()
}

fn fee_text(style: &MoneyStyle, (pct, min): (i64, i64)) -> R<String> {
    Ok(if pct == 0 && min == 0 {
        "No fee".into()
    } else {
        format!(
            "{}% (at least {})",
            money::to_decimal(pct, 2)?,
            money::format_money(min, style.clone())?
        )
    })
}

fn wallets(c: &Connection, p: &mut SettingsPage) -> R<()> {
    let style = MoneyStyle {
        symbol: db::get(c, "config", "currency_symbol")?.unwrap_or_else(|| "₱".into()),
        decimals: 2,
        thousands: true,
    };
    let mut st = c
        .prepare("SELECT wallet_id, name, account, archived FROM wallets ORDER BY name")
        .map_err(err)?;
    let all: Vec<(i64, String, String, bool)> = st
        .query_map([], |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?)))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    let mut w = SettingsWallets {
        title: "E-wallets".into(),
        none: if all.is_empty() {
            "No e-wallets yet.".into()
        } else {
            String::new()
        },
        wallets: vec![],
        archived_title: "Archived e-wallets".into(),
        archived: vec![],
        add: "Add an e-wallet".into(),
        add_help: "E-wallets are added in the office.".into(),
        edit: "Edit".into(),
        archive: "Archive".into(),
        restore: "Restore".into(),
    };
    let mut lines = vec![];
    for (id, name, account, archived) in all {
        let fees = fees_of(c, id)?;
        let x = SettingsWallet {
            wallet_id: id,
            chip: "E-wallet".into(),
            name: name.clone(),
            sub: account,
            tags: vec![],
            last: String::new(),
            last_chip: String::new(),
            last_chip_text: String::new(),
            last_balance: String::new(),
            archived,
        };
        if archived {
            w.archived.push(x);
            continue;
        }
        w.wallets.push(x);
        let mut services = vec![];
        for (sv, f) in SERVICES.iter().zip(fees) {
            services.push(SettingsFeeText {
                service: sv.0.into(),
                label: sv.1.into(),
                state: if f == (0, 0) { "off" } else { "on" }.into(),
                text: fee_text(&style, f)?,
            });
        }
        lines.push(SettingsWalletFeeLine {
            wallet_id: id,
            set_title: format!("Set the fees of {name}"),
            name,
            services,
        });
    }
    p.fees = Some(SettingsWalletFees {
        title: "Fees".into(),
        lead: "What the shop charges for e-wallet services.".into(),
        wallets: lines,
        can_set: true,
        set: "Set fees".into(),
    });
    p.wallets = Some(w);
    Ok(())
}

pub fn archive_wallet(
    s: &SettingsSession,
    wallet_id: i64,
    archived: bool,
    _now: String,
) -> R<SettingsSaved> {
    may_change(s)?;
    let n = s.shop.db(|c| {
        c.execute(
            "UPDATE wallets SET archived = ?1 WHERE wallet_id = ?2 AND archived <> ?1",
            params![archived, wallet_id],
        )
        .map_err(err)
    })?;
    let msg = match (n > 0, archived) {
        (true, true) => "E-wallet archived.",
        (true, false) => "E-wallet restored.",
        _ => "Nothing changed.",
    };
    Ok(SettingsSaved {
        saved: n > 0,
        toast: toast(n > 0, msg),
        errors: vec![],
        page: Some(page(s, "ewallets", None)?),
    })
}

fn fees_form(
    c: &Connection,
    wallet_id: i64,
    typed: Option<&[(String, String)]>,
    editable: Option<bool>,
    errors: Vec<SettingsError>,
) -> R<SettingsFeesForm> {
    use rusqlite::OptionalExtension;
    let (name, fee_editable, archived): (String, bool, bool) = c
        .query_row(
            "SELECT name, fee_editable, archived FROM wallets WHERE wallet_id = ?1",
            [wallet_id],
            |r| Ok((r.get(0)?, r.get(1)?, r.get(2)?)),
        )
        .optional()
        .map_err(err)?
        .ok_or(PosException::Invalid {
            detail: format!("no e-wallet {wallet_id}"),
        })?;
    if archived {
        return Err(PosException::NotAllowed {
            detail: "Restore this e-wallet to set its fees.".into(),
        });
    }
    let fees = fees_of(c, wallet_id)?;
    let get = |k: &str, d: String| {
        typed
            .and_then(|t| t.iter().find(|x| x.0 == k))
            .map(|x| x.1.clone())
            .unwrap_or(d)
    };
    let err_of = |k: &str| {
        errors
            .iter()
            .find(|e| e.field == k)
            .map(|e| e.message.clone())
            .unwrap_or_default()
    };
    let mut services = vec![];
    for (sv, (pct, min)) in SERVICES.iter().zip(fees) {
        let (pk, mk) = (format!("{}_percent", sv.0), format!("{}_minimum", sv.0));
        services.push(SettingsFeesService {
            service: sv.0.into(),
            label: sv.1.into(),
            mode: "percent".into(),
            steps_note: String::new(),
            percent: get(&pk, money::to_decimal(pct, 2)?),
            percent_label: "Fee (%)".into(),
            minimum: get(&mk, money::to_decimal(min, 2)?),
            minimum_label: "At least".into(),
            percent_of: "of the amount".into(),
            help: String::new(),
            percent_error: err_of(&pk),
            minimum_error: err_of(&mk),
            percent_key: pk,
            minimum_key: mk,
        });
    }
    Ok(SettingsFeesForm {
        wallet_id,
        title: format!("Fees of {name}"),
        lead: "The fee is the percent of the amount, but never less than the minimum.".into(),
        name,
        alert: String::new(),
        services,
        fee_editable: editable.unwrap_or(fee_editable),
        editable_label: "Cashiers may change the fee".into(),
        editable_help: "Lets the register change the fee of one transaction.".into(),
        errors,
        submit: "Save".into(),
    })
}

pub fn wallet_fees(s: &SettingsSession, wallet_id: i64) -> R<SettingsFeesForm> {
    lists::need(&s.shop, M)?;
    s.shop.db(|c| fees_form(c, wallet_id, None, None, vec![]))
}

pub fn save_wallet_fees(
    s: &SettingsSession,
    wallet_id: i64,
    fields: Vec<SettingsField>,
    _now: String,
) -> R<SettingsFeesSaved> {
    may_change(s)?;
    let typed: Vec<(String, String)> = fields
        .iter()
        .map(|f| (f.key.clone(), f.value.trim().to_string()))
        .collect();
    let get = |k: &str| {
        typed
            .iter()
            .find(|t| t.0 == k)
            .map(|t| t.1.clone())
            .unwrap_or_default()
    };
    let editable = get("fee_editable") == "1";
    let mut errors = vec![];
    let mut values = vec![];
    for sv in SERVICES {
        let (pk, mk) = (format!("{}_percent", sv.0), format!("{}_minimum", sv.0));
        let read = |k: &str| {
            if get(k).is_empty() {
                Ok(0)
            } else {
                money::parse_amount(get(k), 2)
            }
        };
        let pct = read(&pk).ok().filter(|v| (0..=10000).contains(v));
        let min = read(&mk).ok().filter(|v| *v >= 0);
        if pct.is_none() {
            errors.push(SettingsError {
                field: pk,
                message: format!("{}: the fee is a percent from 0 to 100.", sv.1),
            });
        }
        if min.is_none() {
            errors.push(SettingsError {
                field: mk,
                message: format!("{}: the minimum is an amount of 0 or more.", sv.1),
            });
        }
        values.push((sv.0, pct.unwrap_or(0), min.unwrap_or(0)));
    }
    let form = s.shop.db(|c| {
        if !errors.is_empty() {
            return Ok(Some(fees_form(
                c,
                wallet_id,
                Some(&typed),
                Some(editable),
                errors.clone(),
            )?));
        }
        fees_form(c, wallet_id, None, None, vec![])?;
        lists::tx(c, || {
            for (sv, p, m) in &values {
                c.execute(
                    "INSERT OR REPLACE INTO wallet_fees VALUES (?1, ?2, ?3, ?4)",
                    params![wallet_id, sv, p, m],
                )
                .map_err(err)?;
            }
            c.execute(
                "UPDATE wallets SET fee_editable = ?1 WHERE wallet_id = ?2",
                params![editable, wallet_id],
            )
            .map_err(err)?;
            Ok(None)
        })
    })?;
    Ok(match form {
        Some(f) => SettingsFeesSaved {
            saved: false,
            toast: None,
            form: Some(f),
            page: None,
        },
        None => SettingsFeesSaved {
            saved: true,
            toast: Some(toast(true, "Fees saved.")),
            form: None,
            page: Some(page(s, "ewallets", None)?),
        },
    })
}
