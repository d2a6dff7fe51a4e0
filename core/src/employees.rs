//! The employees screens: list, form with job, permissions and branches, check, save, delete.
//! Permissions are rows of the grants table named as shop::role_grants names them, plus
//! "sales_<branch>" for the branches a person sells in.
use crate::db::err;
use crate::lists::{self, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "employees";

/// Permission switches: group, permission id, the permission it needs. Any other permission
/// role_grants knows joins "others".
const PERMS: &[(&str, &str, &str)] = &[
    ("selling", "sales", ""),
    ("selling", "customers", ""),
    ("selling", "giftcards", ""),
    ("selling", "cashups", ""),
    ("stock", "items", ""),
    ("stock", "item_kits", ""),
    ("stock", "receivings", ""),
    ("stock", "suppliers", ""),
    ("stock", "attributes", "office"),
    ("people", "employees", "office"),
    ("people", "notices", "office"),
    ("people", "timesheet", "office"),
    ("people", "training", "office"),
    ("money", "expenses", ""),
    ("money", "expenses_categories", "office"),
    ("money", "taxes", "office"),
    ("money", "reports", "office"),
    ("settings", "config", "office"),
    ("settings", "devices", "office"),
    ("settings", "phones", "office"),
    ("others", "home", ""),
    ("others", "office", ""),
    ("others", "activity_log", "office"),
    ("others", "refer", ""),
];
const GROUPS: &[(&str, &str)] = &[
    ("selling", "shopping-cart"),
    ("stock", "tags"),
    ("people", "user"),
    ("money", "usd"),
    ("settings", "cog"),
    ("others", "option-horizontal"),
];
/// The roles offered, with their icons; "custom" is any other set of permissions.
const ROLES: &[(&str, &str)] = &[
    ("cashier", "shopping-cart"),
    ("clerk", "tags"),
    ("purchaser", "usd"),
    ("manager", "user"),
    ("owner", "home"),
    ("custom", "pencil"),
];
/// Modules whose grant is given per branch, as "<module>_<location id>".
const PARTS: &[&str] = &["sales"];
const LANGUAGES: &[(&str, &str)] = &[("en", "English"), ("tl", "Tagalog")];
const GENDERS: &[(&str, &str)] = &[("1", "common_gender_male"), ("0", "common_gender_female")];

/// Every switch: (group, permission, needs).
fn catalogue() -> Vec<(&'static str, &'static str, &'static str)> {
    let mut v = PERMS.to_vec();
    for p in shop::role_grants("owner") {
        if !v.iter().any(|x| x.1 == p) {
            v.push(("others", p, ""));
        }
    }
    v
}

pub fn branches(c: &Connection) -> R<Vec<(i64, String)>> {
    let mut st = c
        .prepare("SELECT location_id, name FROM branches WHERE deleted = 0 ORDER BY location_id")
        .map_err(err)?;
    let v = st
        .query_map([], |r| Ok((r.get(0)?, r.get(1)?)))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

/// The permissions this screen manages: the switches and the per-branch grants.
fn managed(c: &Connection) -> R<Vec<String>> {
    let mut v: Vec<String> = catalogue().iter().map(|p| p.1.to_string()).collect();
    for (id, _) in branches(c)? {
        v.extend(PARTS.iter().map(|p| format!("{p}_{id}")));
    }
    Ok(v)
}

fn grants_of(c: &Connection, person_id: i64) -> R<Vec<String>> {
    let mut st = c
        .prepare("SELECT permission FROM grants WHERE person_id = ?1")
        .map_err(err)?;
    let v = st
        .query_map([person_id], |r| r.get(0))
        .map_err(err)?
        .collect::<Result<_, _>>()
        .map_err(err)?;
    Ok(v)
}

/// The role whose grants are exactly the switches in `held`, else "custom".
fn role_of(held: &[String]) -> String {
    let mut on: Vec<&str> = catalogue()
        .iter()
        .map(|p| p.1)
        .filter(|p| held.iter().any(|h| h == p))
        .collect();
    on.sort();
    ROLES
        .iter()
        .map(|r| r.0)
        .find(|r| {
            let mut g = shop::role_grants(r);
            g.sort();
            *r != "custom" && g == on
        })
        .unwrap_or("custom")
        .to_string()
}

pub fn screen(s: &EmployeesSession) -> R<EmployeesScreen> {
    lists::need(&s.shop, M)?;
    let paired = sync::status(&s.shop, 0)?.paired;
    Ok(EmployeesScreen {
        columns: lists::columns(&[
            ("people.person_id", "common_id", true),
            ("last_name", "common_last_name", true),
            ("first_name", "common_first_name", true),
            ("email", "common_email", true),
            ("phone_number", "common_phone_number", true),
        ]),
        page_size: lists::page_size(&s.shop)?,
        // A paired shop's employees are kept by its office; with no link to it, they only show.
        online_only: paired && shop::device(&s.shop)?.link.is_empty(),
        online: paired,
    })
}

const LIST: Spec = Spec {
    select: "person_id, last_name, first_name, email, phone",
    from: "FROM people WHERE role <> '' AND deleted = 0",
    search: &[
        "first_name",
        "last_name",
        "first_name || ' ' || last_name",
        "email",
        "phone",
        "username",
    ],
    sorts: &[
        ("people.person_id", "person_id"),
        ("last_name", "last_name COLLATE NOCASE"),
        ("first_name", "first_name COLLATE NOCASE"),
        ("email", "email COLLATE NOCASE"),
        ("phone_number", "phone"),
    ],
    default: "last_name COLLATE NOCASE, first_name COLLATE NOCASE",
};

pub fn list(s: &EmployeesSession, query: EmployeesQuery) -> R<EmployeesList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, query!(query), size, vec![], |r| {
            Ok(EmployeeListRow {
                person_id: r.get(0)?,
                last_name: r.get(1)?,
                first_name: r.get(2)?,
                email: r.get(3)?,
                phone_number: r.get(4)?,
            })
        })
    })?;
    Ok(paged!(EmployeesList, p))
}

/// A stored employee: fields, username and role; None when not a live employee.
fn load(c: &Connection, id: i64) -> R<Option<(EmployeeFields, String, String)>> {
    c.query_row(
        "SELECT p.first_name, p.last_name, e.gender, p.email, p.phone, e.address_1, e.address_2,
         e.city, e.state, e.zip, e.country, e.comments, COALESCE(p.username, ''),
         COALESCE(e.language, 'en'), p.role
         FROM people p LEFT JOIN employees e ON e.person_id = p.person_id
         WHERE p.person_id = ?1 AND p.role <> '' AND p.deleted = 0",
        [id],
        |r| {
            let t = |i| r.get::<_, Option<String>>(i);
            let user: String = r.get(12)?;
            Ok((
                EmployeeFields {
                    first_name: t(0)?,
                    last_name: t(1)?,
                    gender: t(2)?,
                    email: t(3)?,
                    phone_number: t(4)?,
                    address1: t(5)?,
                    address2: t(6)?,
                    city: t(7)?,
                    state: t(8)?,
                    zip: t(9)?,
                    country: t(10)?,
                    comments: t(11)?,
                    username: Some(user.clone()),
                    password: None,
                    repeat_password: None,
                    language: t(13)?,
                    grants: vec![],
                    branches_mode: None,
                    branches: vec![],
                },
                user,
                r.get(14)?,
            ))
        },
    )
    .optional()
    .map_err(err)
}

fn no_one(id: i64) -> PosException {
    PosException::Invalid {
        detail: format!("no employee {id}"),
    }
}

/// The steps of the new-employee wizard.
fn steps() -> Vec<String> {
    let mut v: Vec<String> = ["info", "signin", "job"].map(String::from).to_vec();
    v.extend(GROUPS.iter().map(|g| format!("group-{}", g.0)));
    v.push("review".into());
    v
}

/// Draws the form for `held` permissions; the signed-in person may change only what they hold.
fn form_of(
    s: &EmployeesSession,
    person_id: Option<i64>,
    fields: EmployeeFields,
    held: &[String],
    stored_role: Option<String>,
    errors: Vec<FieldError>,
) -> R<EmployeeForm> {
    let mine = s.shop.grants()?;
    let (places, username) = s.shop.db(|c| {
        let user = match person_id {
            Some(id) => load(c, id)?.map(|l| l.1).unwrap_or_default(),
            None => String::new(),
        };
        Ok((branches(c)?, user))
    })?;
    let support = stored_role.as_deref() == Some("support");
    let read_only = support || person_id == Some(s.shop.person_id);
    let has = |p: &str| held.iter().any(|h| h == p);
    let may = |p: &str| !read_only && mine.iter().any(|m| m == p);
    let all = catalogue();
    let groups = GROUPS
        .iter()
        .map(|(g, icon)| EmployeeGroup {
            group: g.to_string(),
            title_key: format!("rpos_people_perm_group_{g}"),
            icon: icon.to_string(),
            switches: all
                .iter()
                .filter(|p| p.0 == *g)
                .map(|(_, p, needs)| EmployeeSwitch {
                    permission_id: p.to_string(),
                    label_key: format!("module_{p}"),
                    help_key: Some(format!("module_{p}_desc")),
                    text: None,
                    checked: has(p),
                    can_grant: may(p),
                    needs: (!needs.is_empty()).then(|| needs.to_string()),
                    disabled: !may(p) || (!needs.is_empty() && !has(needs)),
                })
                .collect(),
        })
        .collect();
    let in_branch = |loc: i64| PARTS.iter().any(|p| has(&format!("{p}_{loc}")));
    let parts = PARTS
        .iter()
        .map(|p| EmployeePart {
            module_id: p.to_string(),
            label_key: format!("module_{p}"),
            shown: has(p),
            boxes: places
                .iter()
                .map(|(loc, name)| {
                    let id = format!("{p}_{loc}");
                    EmployeeBranchBox {
                        checked: has(&id),
                        can_grant: may(&id),
                        disabled: true,
                        permission_id: id,
                        location_id: *loc,
                        label: PermissionLabel {
                            key: String::new(),
                            fallback: name.clone(),
                        },
                    }
                })
                .collect(),
        })
        .collect();
    let mixed = places.iter().any(|(loc, _)| {
        let on: Vec<_> = PARTS
            .iter()
            .filter(|p| has(p))
            .map(|p| has(&format!("{p}_{loc}")))
            .collect();
        on.iter().any(|x| *x) && on.iter().any(|x| !*x)
    });
    let managed = s.shop.db(managed)?;
    let new = person_id.is_none();
    Ok(EmployeeForm {
        person_id,
        username,
        genders: GENDERS
            .iter()
            .map(|(v, k)| LabelledChoice {
                value: v.to_string(),
                label_key: k.to_string(),
            })
            .collect(),
        languages: LANGUAGES
            .iter()
            .map(|(v, t)| LanguageChoice {
                value: v.to_string(),
                text: t.to_string(),
                label_key: String::new(),
            })
            .collect(),
        locked: support,
        support,
        first_name: fields.first_name.clone().unwrap_or_default(),
        role: Some(
            stored_role
                .filter(|r| ROLES.iter().any(|x| x.0 == r))
                .unwrap_or_else(|| role_of(held)),
        ),
        roles: ROLES
            .iter()
            .map(|(r, icon)| EmployeeRole {
                role: r.to_string(),
                label_key: format!("rpos_people_role_{r}"),
                help_key: format!("rpos_people_role_{r}_help"),
                icon: icon.to_string(),
                permission_ids: if *r == "custom" {
                    vec![]
                } else {
                    shop::role_grants(r).iter().map(|p| p.to_string()).collect()
                },
            })
            .collect(),
        branches: places
            .iter()
            .map(|(loc, name)| EmployeeBranch {
                location_id: *loc,
                name: name.clone(),
                checked: in_branch(*loc),
                can_grant: PARTS.iter().all(|p| may(&format!("{p}_{loc}"))),
                disabled: !PARTS.iter().all(|p| may(&format!("{p}_{loc}"))),
            })
            .collect(),
        mixed,
        parts,
        groups,
        reports: vec![],
        not_held: held
            .iter()
            .any(|h| managed.contains(h) && !mine.contains(h)),
        fields,
        errors,
        steps: if new { steps() } else { vec![] },
        step_at: 0,
        step_reached: 0,
        permissions_read_only: read_only,
        role_only: false,
    })
}

pub fn form(s: &EmployeesSession, person_id: Option<i64>) -> R<EmployeeForm> {
    lists::need(&s.shop, M)?;
    match person_id {
        Some(id) => {
            let (fields, held, role) = s.shop.db(|c| {
                let (f, _, role) = load(c, id)?.ok_or_else(|| no_one(id))?;
                Ok((f, grants_of(c, id)?, role))
            })?;
            form_of(s, person_id, fields, &held, Some(role), vec![])
        }
        None => {
            let mut held: Vec<String> = shop::role_grants("cashier")
                .iter()
                .map(|p| p.to_string())
                .collect();
            for (loc, _) in s.shop.db(branches)? {
                held.extend(PARTS.iter().map(|p| format!("{p}_{loc}")));
            }
            let fields = EmployeeFields {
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
                username: None,
                password: None,
                repeat_password: None,
                language: Some("en".into()),
                grants: vec![],
                branches_mode: None,
                branches: vec![],
            };
            form_of(s, None, fields, &held, Some("cashier".into()), vec![])
        }
    }
}

/// The permissions the typed fields ask for: the ticked switches, and per branch either the
/// ticked branches for every per-branch module that is on ("all") or the ticked boxes ("parts").
fn asked(c: &Connection, f: &EmployeeFields) -> R<Vec<String>> {
    let all = catalogue();
    let mut v: Vec<String> = f
        .grants
        .iter()
        .filter(|g| all.iter().any(|p| p.1 == g.as_str()))
        .cloned()
        .collect();
    for (loc, _) in branches(c)? {
        let on: Vec<&str> = PARTS
            .iter()
            .copied()
            .filter(|p| v.iter().any(|g| g == p))
            .collect();
        for p in on {
            let id = format!("{p}_{loc}");
            let on = match f.branches_mode.as_deref() {
                Some("parts") => f.grants.contains(&id),
                _ => f.branches.contains(&loc.to_string()),
            };
            if on {
                v.push(id);
            }
        }
    }
    Ok(v)
}

/// The problems of a typed form: field, step, the step it is due after, key, args.
fn problems(
    s: &EmployeesSession,
    person_id: Option<i64>,
    f: &EmployeeFields,
    locked: bool,
) -> R<Vec<(&'static str, &'static str, String, String, Vec<String>)>> {
    let mut v = vec![];
    let mut add = |field, step: &'static str, after: &str, key: &str, args: &[&str]| {
        v.push((
            field,
            step,
            after.to_string(),
            key.to_string(),
            args.iter().map(|a| a.to_string()).collect(),
        ))
    };
    for (field, label, value) in [
        ("first_name", "common_first_name", &f.first_name),
        ("last_name", "common_last_name", &f.last_name),
    ] {
        if lists::text(value).is_empty() {
            add(field, "info", "info", "common_field_required", &[label]);
        }
    }
    let email = lists::text(&f.email);
    if !email.is_empty() && !lists::email_ok(&email) {
        add("email", "info", "info", "common_email_invalid_format", &[]);
    }
    if !locked {
        let user = lists::text(&f.username);
        let taken = s.shop.db(|c| {
            c.query_row(
                "SELECT 1 FROM people WHERE lower(username) = lower(?1) AND deleted = 0
                 AND person_id <> ?2",
                params![user, person_id.unwrap_or(0)],
                |_| Ok(()),
            )
            .optional()
            .map_err(err)
        })?;
        if user.is_empty() {
            add(
                "username",
                "signin",
                "signin",
                "common_field_required",
                &["employees_username"],
            );
        } else if user.contains(char::is_whitespace) {
            add(
                "username",
                "signin",
                "signin",
                "employees_username_no_spaces",
                &[],
            );
        } else if taken.is_some() {
            add(
                "username",
                "signin",
                "signin",
                "employees_username_duplicate",
                &[],
            );
        }
        let pass = f.password.clone().unwrap_or_default();
        let n = funcs::MIN_PASSWORD.to_string();
        if (person_id.is_none() || !pass.is_empty()) && pass.chars().count() < funcs::MIN_PASSWORD {
            add(
                "password",
                "signin",
                "signin",
                "employees_password_minlength",
                &[&n],
            );
        } else if pass != f.repeat_password.clone().unwrap_or_default() {
            add(
                "repeat_password",
                "signin",
                "signin",
                "employees_password_must_match",
                &[],
            );
        }
    }
    if !LANGUAGES.iter().any(|l| Some(l.0) == f.language.as_deref()) {
        add(
            "language",
            "signin",
            "signin",
            "common_field_required",
            &["employees_language"],
        );
    }
    let (asked, places) = s.shop.db(|c| Ok((asked(c, f)?, branches(c)?)))?;
    let last = format!("group-{}", GROUPS[GROUPS.len() - 1].0);
    if asked.is_empty() {
        add("grants", "job", &last, "rpos_people_perm_required", &[]);
    }
    for p in PARTS {
        let on = asked.iter().any(|g| g == p);
        let any = places
            .iter()
            .any(|(l, _)| asked.contains(&format!("{p}_{l}")));
        if on && !places.is_empty() && !any {
            add("branches", "job", &last, "rpos_people_branch_required", &[]);
        }
    }
    Ok(v)
}

fn is_locked(s: &EmployeesSession, person_id: Option<i64>) -> R<bool> {
    Ok(match person_id {
        Some(id) => s.shop.db(|c| load(c, id))?.ok_or_else(|| no_one(id))?.2 == "support",
        None => false,
    })
}

pub fn check(s: &EmployeesSession, fields: EmployeeFields) -> R<Vec<EmployeeProblem>> {
    lists::need(&s.shop, M)?;
    Ok(problems(s, None, &fields, false)?
        .into_iter()
        .map(|(field, step, after, key, args)| EmployeeProblem {
            field: field.into(),
            step: step.into(),
            after,
            key,
            args,
        })
        .collect())
}

/// Saves the person, their employee details and grants. The signed-in person changes only the
/// permissions they hold themselves, never their own; a password lets the person sign in on this
/// device.
pub fn save(
    s: &EmployeesSession,
    person_id: Option<i64>,
    fields: EmployeeFields,
    _now: String,
) -> R<EmployeeSaved> {
    lists::need(&s.shop, M)?;
    let locked = is_locked(s, person_id)?;
    let errors: Vec<FieldError> = problems(s, person_id, &fields, locked)?
        .into_iter()
        .map(|(field, _, _, key, args)| FieldError {
            field: field.into(),
            key,
            args,
            words: String::new(),
        })
        .collect();
    let mine = s.shop.grants()?;
    let frozen = locked || person_id == Some(s.shop.person_id);
    let (held, role) = s.shop.db(|c| {
        let asked = asked(c, &fields)?;
        let before = match person_id {
            Some(id) => grants_of(c, id)?,
            None => vec![],
        };
        let managed = managed(c)?;
        let mut held: Vec<String> = before
            .iter()
            .filter(|g| frozen || !managed.contains(g) || !mine.contains(g))
            .cloned()
            .collect();
        if !frozen {
            for g in asked {
                if mine.contains(&g) && !held.contains(&g) {
                    held.push(g);
                }
            }
        }
        let role = match person_id.map(|id| load(c, id)).transpose()?.flatten() {
            Some((_, _, r)) if frozen => r,
            _ => role_of(&held),
        };
        Ok((held, role))
    })?;
    if !errors.is_empty() {
        return Ok(EmployeeSaved::Refused {
            form: form_of(s, person_id, fields, &held, Some(role), errors)?,
            toast: None,
        });
    }
    let t = |v: &Option<String>| lists::text(v);
    let user = t(&fields.username);
    let id = s.shop.db(|c| {
        c.execute_batch("BEGIN").map_err(err)?;
        let r =
            (|| {
                let person = [
                    t(&fields.first_name),
                    t(&fields.last_name),
                    t(&fields.email),
                    t(&fields.phone_number),
                    role.clone(),
                ];
                let id = match person_id {
                    Some(id) => {
                        c.execute(
                        "UPDATE people SET first_name = ?1, last_name = ?2, email = ?3, phone = ?4,
                         role = ?5 WHERE person_id = ?6",
                        params![person[0], person[1], person[2], person[3], person[4], id],
                    )
                    .map_err(err)?;
                        if !locked {
                            c.execute(
                                "UPDATE people SET username = ?1 WHERE person_id = ?2",
                                params![user, id],
                            )
                            .map_err(err)?;
                        }
                        id
                    }
                    None => {
                        crate::free::room_for(c, "people", "")?;
                        c.execute(
                        "INSERT INTO people (first_name, last_name, email, phone, role, username)
                         VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                        params![person[0], person[1], person[2], person[3], person[4], user],
                    )
                    .map_err(err)?;
                        c.last_insert_rowid()
                    }
                };
                c.execute(
                "INSERT OR REPLACE INTO employees VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)",
                params![
                    id,
                    fields.gender.clone().filter(|g| GENDERS.iter().any(|x| x.0 == g)),
                    t(&fields.address1),
                    t(&fields.address2),
                    t(&fields.city),
                    t(&fields.state),
                    t(&fields.zip),
                    t(&fields.country),
                    t(&fields.comments),
                    t(&fields.language),
                ],
            )
            .map_err(err)?;
                c.execute("DELETE FROM grants WHERE person_id = ?1", [id])
                    .map_err(err)?;
                for g in &held {
                    c.execute("INSERT INTO grants VALUES (?1, ?2)", params![id, g])
                        .map_err(err)?;
                }
                Ok(id)
            })();
        c.execute_batch(if r.is_ok() { "COMMIT" } else { "ROLLBACK" })
            .map_err(err)?;
        r
    })?;
    let password = fields.password.clone().unwrap_or_default();
    let offline = !locked && !password.is_empty();
    if offline {
        // `now` is the shop's wall time; the sign-in is checked against the device's clock.
        let at = std::time::SystemTime::now()
            .duration_since(std::time::UNIX_EPOCH)
            .map_or(0, |d| d.as_secs() as i64);
        shop::allow_offline(&s.shop, id, password, at)?;
    }
    let name = format!("{} {}", t(&fields.first_name), t(&fields.last_name));
    Ok(EmployeeSaved::Saved {
        person_id: id,
        toast: lists::toast(
            true,
            if person_id.is_some() {
                "employees_successful_updating"
            } else {
                "employees_successful_adding"
            },
            &[&name],
        ),
        offline,
        name,
        username: user,
    })
}

/// Deletes employees other than the signed-in person and support accounts; their sign-in on
/// this device goes with them.
pub fn delete(s: &EmployeesSession, person_ids: Vec<i64>, _now: String) -> R<EmployeesDeleted> {
    lists::need(&s.shop, M)?;
    let removed: Vec<i64> = s.shop.db(|c| {
        let mut v = vec![];
        for id in person_ids {
            if id == s.shop.person_id || v.contains(&id) {
                continue;
            }
            let n = c
                .execute(
                    "UPDATE people SET deleted = 1 WHERE person_id = ?1 AND deleted = 0
                     AND role NOT IN ('', 'support')",
                    [id],
                )
                .map_err(err)?;
            if n > 0 {
                c.execute("DELETE FROM grants WHERE person_id = ?1", [id])
                    .map_err(err)?;
                v.push(id);
            }
        }
        Ok(v)
    })?;
    if !removed.is_empty() {
        if let Ok(mut v) = device::Vault::load(&s.shop.file) {
            v.people.retain(|p| !removed.contains(&p.person_id));
            v.save(&s.shop.file)?;
        }
    }
    let done = removed.len() as i64;
    Ok(EmployeesDeleted {
        done,
        toast: if done > 0 {
            lists::toast(true, "employees_successful_deleted", &[&done.to_string()])
        } else {
            lists::toast(false, "employees_cannot_be_deleted", &[])
        },
        removed,
    })
}

/// A request to the office, signed for the signed-in person.
fn office(
    s: &EmployeesSession,
    method: &str,
    path: String,
    body: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    lists::need(&s.shop, M)?;
    Ok(OfficeRequest {
        method: method.into(),
        path,
        body,
        person: sync::person_header(&s.shop, unix_now)?,
    })
}

/// The typed employee as the office takes it, with the role its permissions make.
fn sent(s: &EmployeesSession, f: &EmployeeFields) -> R<String> {
    let role = role_of(&s.shop.db(|c| asked(c, f))?);
    let t = |v: &Option<String>| lists::text(v);
    Ok(serde_json::json!({"first_name": t(&f.first_name), "last_name": t(&f.last_name),
        "email": t(&f.email), "phone": t(&f.phone_number), "username": t(&f.username),
        "password": f.password.clone().unwrap_or_default(), "language": t(&f.language), "role": role})
    .to_string())
}

pub fn jobs_request(s: &EmployeesSession, unix_now: i64) -> R<OfficeRequest> {
    office(s, "GET", "sync/jobs".into(), String::new(), unix_now)
}

/// The new-employee form offering the office's jobs (and custom permissions).
pub fn read_jobs(s: &EmployeesSession, status: u16, body: String) -> R<EmployeeForm> {
    let v = devices::answer(status, &body)?;
    let jobs: Vec<&str> = v["jobs"]
        .as_array()
        .into_iter()
        .flatten()
        .filter_map(|j| j.as_str())
        .collect();
    let mut f = form(s, None)?;
    f.roles
        .retain(|r| r.role == "custom" || jobs.contains(&r.role.as_str()));
    Ok(f)
}

pub fn add_request(
    s: &EmployeesSession,
    fields: EmployeeFields,
    unix_now: i64,
) -> R<OfficeRequest> {
    office(
        s,
        "POST",
        "sync/employees".into(),
        sent(s, &fields)?,
        unix_now,
    )
}

pub fn edit_request(
    s: &EmployeesSession,
    person_id: i64,
    fields: EmployeeFields,
    unix_now: i64,
) -> R<OfficeRequest> {
    office(
        s,
        "POST",
        format!("sync/employees/{person_id}"),
        sent(s, &fields)?,
        unix_now,
    )
}

/// The office's verdict on an add or edit: saved, or refused on the field its key (or, for a
/// missing name, its message) names.
fn read_saved(
    s: &EmployeesSession,
    person_id: Option<i64>,
    fields: EmployeeFields,
    status: u16,
    body: &str,
) -> R<EmployeeSaved> {
    let v: serde_json::Value = serde_json::from_str(body).unwrap_or_default();
    let key = v["error"].as_str().unwrap_or_default().to_string();
    // A missing name comes back under the check's own key, its message naming the field.
    let named = match (key.as_str(), v["message"].as_str()) {
        ("common_field_required", Some(f @ ("first_name" | "last_name"))) => Some(f),
        _ => None,
    };
    let field = ["username", "password"]
        .into_iter()
        .find(|f| key.starts_with(&format!("employees_{f}")))
        .or(named);
    if let (true, Some(field)) = (status != 200, field) {
        let held = s.shop.db(|c| asked(c, &fields))?;
        let errors = vec![FieldError {
            field: field.into(),
            args: named.iter().map(|f| format!("common_{f}")).collect(),
            key,
            words: String::new(),
        }];
        let role = role_of(&held);
        return Ok(EmployeeSaved::Refused {
            form: form_of(s, person_id, fields, &held, Some(role), errors)?,
            toast: None,
        });
    }
    let v = devices::answer(status, body)?;
    let name = v["name"].as_str().unwrap_or_default().to_string();
    let key = if person_id.is_some() {
        "employees_successful_updating"
    } else {
        "employees_successful_adding"
    };
    Ok(EmployeeSaved::Saved {
        person_id: v["person_id"].as_i64().unwrap_or_default(),
        toast: lists::toast(true, key, &[&name]),
        offline: false,
        name,
        username: v["username"].as_str().unwrap_or_default().into(),
    })
}

pub fn read_add(
    s: &EmployeesSession,
    fields: EmployeeFields,
    status: u16,
    body: String,
) -> R<EmployeeSaved> {
    read_saved(s, None, fields, status, &body)
}

pub fn read_edit(
    s: &EmployeesSession,
    person_id: i64,
    fields: EmployeeFields,
    status: u16,
    body: String,
) -> R<EmployeeSaved> {
    read_saved(s, Some(person_id), fields, status, &body)
}

pub fn delete_request(s: &EmployeesSession, person_id: i64, unix_now: i64) -> R<OfficeRequest> {
    office(
        s,
        "POST",
        format!("sync/employees/{person_id}/delete"),
        "{}".into(),
        unix_now,
    )
}

/// One delete the office made adds to the `done` before it; the row goes at the next pull.
pub fn read_delete(
    _s: &EmployeesSession,
    person_id: i64,
    done: i64,
    status: u16,
    body: String,
) -> R<EmployeesDeleted> {
    devices::answer(status, &body)?;
    let done = done + 1;
    Ok(EmployeesDeleted {
        done,
        toast: lists::toast(true, "employees_successful_deleted", &[&done.to_string()]),
        removed: vec![person_id],
    })
}
