//! The device: its file, the vault of offline credentials beside it, sign-in and unlock.
use crate::shop::Shop;
use crate::{db, funcs, OfflinePerson, PosException, StandaloneOwner, R};
use hmac::{Hmac, Mac};
use rand::Rng;
use serde::{Deserialize, Serialize};
use sha2::Sha256;
use std::path::Path;
use std::sync::Mutex;

/// How long an online sign-in lets a person unlock offline.
pub const GRACE_SECS: i64 = 30 * 86400;
/// How far the clock may be behind the sign-in before unlocking is refused.
pub const CLOCK_SLACK_SECS: i64 = 300;
/// The owner's person id on a standalone (free) shop.
pub const OWNER: i64 = 2;
const ROUNDS: u32 = 20_000;

#[derive(Serialize, Deserialize, Clone, Default)]
pub struct Secret {
    pub salt: Vec<u8>,
    pub hash: Vec<u8>,
}

#[derive(Serialize, Deserialize, Clone)]
pub struct Credential {
    pub person_id: i64,
    pub secret: Secret,
    pub signed_in_at: i64,
    pub expires_at: i64,
    pub unlock_key: Vec<u8>,
}

/// The `.vault` beside the device file: hashed passwords only.
#[derive(Serialize, Deserialize, Default)]
pub struct Vault {
    pub standalone: bool,
    pub people: Vec<Credential>,
    pub recovery: Option<Secret>,
}

pub struct Device {
    pub file: String,
    recovery_code: Mutex<Option<String>>,
}

fn pbkdf2(password: &[u8], salt: &[u8], rounds: u32) -> Vec<u8> {
    let mac = |m: &[u8]| {
        let mut h = Hmac::<Sha256>::new_from_slice(password).expect("hmac key");
        h.update(m);
        h.finalize().into_bytes().to_vec()
    };
    let mut u = mac(&[salt, &1u32.to_be_bytes()].concat());
    let mut out = u.clone();
    for _ in 1..rounds {
        u = mac(&u);
        out.iter_mut().zip(&u).for_each(|(o, x)| *o ^= x);
    }
    out
}

impl Secret {
    pub fn new(password: &str) -> Secret {
        let salt: [u8; 16] = rand::thread_rng().gen();
        Secret {
            salt: salt.to_vec(),
            hash: pbkdf2(password.as_bytes(), &salt, ROUNDS),
        }
    }

    /// Constant-time comparison of the password's hash with the stored one.
    pub fn matches(&self, password: &str) -> bool {
        let h = pbkdf2(password.as_bytes(), &self.salt, ROUNDS);
        h.len() == self.hash.len() && h.iter().zip(&self.hash).fold(0, |a, (x, y)| a | (x ^ y)) == 0
    }
}

impl Credential {
    pub fn new(person_id: i64, password: &str, signed_in_at: i64) -> Credential {
        Credential {
            person_id,
            secret: Secret::new(password),
            signed_in_at,
            expires_at: signed_in_at.saturating_add(GRACE_SECS),
            unlock_key: Vec::new(),
        }
    }

    pub fn usable(&self, now: i64) -> bool {
        now < self.expires_at && now + CLOCK_SLACK_SECS >= self.signed_in_at
    }

    /// The unlock rule, in the order the sign-in page explains failures.
    pub fn check(&self, password: &str, now: i64, expires: bool) -> R<()> {
        if password.is_empty() {
            return Err(PosException::PasswordNeeded);
        }
        if !self.secret.matches(password) {
            return Err(PosException::WrongPassword);
        }
        if now + CLOCK_SLACK_SECS < self.signed_in_at {
            return Err(PosException::ClockBehind);
        }
        self.window(now, expires)
    }

    /// Past its window a paired device asks for an online sign-in again: at unlock, and at
    /// every call of a session opened before (`Shop::db`).
    pub fn window(&self, now: i64, expires: bool) -> R<()> {
        if expires && now >= self.expires_at {
            return Err(PosException::SignInExpired);
        }
        Ok(())
    }
}

pub fn vault_path(file: &str) -> String {
    format!("{file}.vault")
}

impl Vault {
    pub fn load(file: &str) -> R<Vault> {
        let p = vault_path(file);
        let text = std::fs::read(&p).map_err(|e| PosException::NotSetUp {
            detail: format!("{p}: {e}"),
        })?;
        serde_json::from_slice(&text).map_err(|e| PosException::VaultDamaged {
            detail: e.to_string(),
        })
    }

    /// Written to a temporary file and renamed, so a crash never leaves half a vault.
    pub fn save(&self, file: &str) -> R<()> {
        let p = vault_path(file);
        let tmp = format!("{p}.tmp");
        let files = |e: std::io::Error| PosException::Files {
            detail: e.to_string(),
        };
        std::fs::write(&tmp, serde_json::to_vec(self).expect("vault json")).map_err(files)?;
        std::fs::rename(&tmp, &p).map_err(files)
    }

    pub fn person(&self, id: i64) -> R<&Credential> {
        self.people
            .iter()
            .find(|c| c.person_id == id)
            .ok_or(PosException::NotOnThisDevice { person_id: id })
    }

    pub fn put(&mut self, c: Credential) {
        self.people.retain(|p| p.person_id != c.person_id);
        self.people.push(c);
        self.people.sort_by_key(|p| p.person_id);
    }
}

/// Four groups of four letters and digits, without look-alikes.
pub fn new_recovery_code() -> String {
    const A: &[u8] = b"ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    let mut r = rand::thread_rng();
    (0..4)
        .map(|_| {
            (0..4)
                .map(|_| A[r.gen_range(0..A.len())] as char)
                .collect::<String>()
        })
        .collect::<Vec<_>>()
        .join("-")
}

fn normal_code(code: &str) -> String {
    code.chars()
        .filter(|c| c.is_ascii_alphanumeric())
        .collect::<String>()
        .to_uppercase()
}

pub fn is_set_up(file: &str) -> bool {
    Path::new(file).is_file()
        && Path::new(&vault_path(file)).is_file()
        && db::open(file)
            .and_then(|c| db::get(&c, "meta", "set_up"))
            .ok()
            .flatten()
            .is_some()
}

fn refuse_existing(file: &str) -> R<()> {
    if Path::new(file).exists() || Path::new(&vault_path(file)).exists() {
        return Err(PosException::AlreadySetUp {
            detail: file.to_string(),
        });
    }
    Ok(())
}

fn standalone_file(folder: &str) -> String {
    Path::new(folder)
        .join("shop.sqlite")
        .to_string_lossy()
        .into_owned()
}

fn device(file: String, code: Option<String>) -> Device {
    Device {
        file,
        recovery_code: Mutex::new(code),
    }
}

pub fn create(file: String, person_id: i64, password: String, signed_in_at: i64) -> R<Device> {
    refuse_existing(&file)?;
    if password.is_empty() {
        return Err(PosException::PasswordNeeded);
    }
    let c = db::create(&file)?;
    db::set(&c, "meta", "created_at", &signed_in_at.to_string())?;
    let mut v = Vault::default();
    v.put(Credential::new(person_id, &password, signed_in_at));
    v.save(&file)?;
    db::set(&c, "meta", "set_up", "1")?;
    Ok(device(file, None))
}

pub fn create_standalone(
    folder: String,
    shop_name: String,
    owner: StandaloneOwner,
    password: String,
    branch_name: String,
    language: String,
    now: i64,
) -> R<Device> {
    let problems = funcs::free_start_check(
        shop_name.clone(),
        owner.clone(),
        password.clone(),
        password.clone(),
        branch_name.clone(),
        language.clone(),
    )?;
    if let Some(p) = problems.first() {
        return Err(PosException::Invalid {
            detail: p.key.clone(),
        });
    }
    let file = standalone_file(&folder);
    refuse_existing(&file)?;
    let c = db::create(&file)?;
    db::set(&c, "config", "company", shop_name.trim())?;
    db::set(&c, "config", "language", funcs::language_code(&language))?;
    db::set(&c, "meta", "edition", "free")?;
    c.execute(
        "INSERT INTO branches (location_id, name) VALUES (1, ?1)",
        [branch_name.trim()],
    )
    .map_err(db::err)?;
    crate::shop::add_person(
        &c,
        OWNER,
        owner.first_name.trim(),
        owner.last_name.trim(),
        owner.username.trim(),
        "owner",
    )?;
    c.execute(
        "UPDATE people SET email = ?1, phone = ?2 WHERE person_id = ?3",
        rusqlite::params![owner.email, owner.phone, OWNER],
    )
    .map_err(db::err)?;
    let code = new_recovery_code();
    let mut v = Vault {
        standalone: true,
        recovery: Some(Secret::new(&normal_code(&code))),
        ..Default::default()
    };
    v.put(Credential::new(OWNER, &password, now));
    v.save(&file)?;
    db::set(&c, "meta", "set_up", "1")?;
    Ok(device(file, Some(code)))
}

pub fn open(file: String) -> R<Device> {
    if !is_set_up(&file) {
        return Err(PosException::NotSetUp { detail: file });
    }
    Vault::load(&file)?;
    Ok(device(file, None))
}

/// A right code sets the owner's new password and replaces the code.
pub fn recover_standalone(
    folder: String,
    code: String,
    new_password: String,
    now: i64,
) -> R<Device> {
    let file = standalone_file(&folder);
    let mut v = Vault::load(&file)?;
    let ok = v.standalone
        && v.recovery
            .as_ref()
            .map_or(false, |s| s.matches(&normal_code(&code)));
    if !ok {
        return Err(PosException::Forbidden {
            key: "free_recovery_wrong".into(),
        });
    }
    if let Some(p) = funcs::free_password_check(new_password.clone(), new_password.clone())?.first()
    {
        return Err(PosException::Invalid {
            detail: p.key.clone(),
        });
    }
    let next = new_recovery_code();
    v.recovery = Some(Secret::new(&normal_code(&next)));
    v.put(Credential::new(OWNER, &new_password, now));
    v.save(&file)?;
    Ok(device(file, Some(next)))
}

pub fn file(d: &Device) -> R<String> {
    Ok(d.file.clone())
}

pub fn people(d: &Device, now: i64) -> R<Vec<OfflinePerson>> {
    Ok(Vault::load(&d.file)?
        .people
        .iter()
        .map(|c| OfflinePerson {
            person_id: c.person_id,
            signed_in_at: c.signed_in_at,
            expires_at: c.expires_at,
            usable: c.usable(now),
        })
        .collect())
}

/// The sign-in page offers "forgot" only on a standalone device that has a recovery code set.
pub fn recovery_offered(d: &Device) -> R<bool> {
    Ok(Vault::load(&d.file)
        .map(|v| v.standalone && v.recovery.is_some())
        .unwrap_or(false))
}

/// Yields the fresh code once; only its hash is kept.
pub fn take_recovery_code(d: &Device) -> R<Option<String>> {
    Ok(d.recovery_code.lock().unwrap().take())
}

pub fn sign_in_online(
    d: &Device,
    person_id: i64,
    password: String,
    signed_in_at: i64,
    unlock_key: Vec<u8>,
) -> R<Shop> {
    if password.is_empty() {
        return Err(PosException::PasswordNeeded);
    }
    let mut v = Vault::load(&d.file)?;
    let mut c = Credential::new(person_id, &password, signed_in_at);
    c.unlock_key = unlock_key;
    v.put(c.clone());
    v.save(&d.file)?;
    let s = Shop::open(&d.file, c, signed_in_at, v.standalone)?;
    crate::activity_log::signed_in(&s, signed_in_at)?;
    Ok(s)
}

/// On a standalone device the password is the only authority, so each unlock renews the grace.
pub fn unlock(d: &Device, person_id: i64, password: String, now: i64) -> R<Shop> {
    let mut v = Vault::load(&d.file)?;
    v.person(person_id)?.check(&password, now, !v.standalone)?;
    if v.standalone {
        let mut c = v.person(person_id)?.clone();
        c.signed_in_at = now.max(c.signed_in_at);
        c.expires_at = c.signed_in_at + GRACE_SECS;
        v.put(c);
        v.save(&d.file)?;
    }
    let s = Shop::open(&d.file, v.person(person_id)?.clone(), now, v.standalone)?;
    crate::activity_log::signed_in(&s, now)?;
    Ok(s)
}
