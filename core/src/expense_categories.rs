//! The expense categories screens: list, form, save, delete.
use crate::db::err;
use crate::lists::{self, form_error, Spec};
use crate::*;
use rusqlite::{params, Connection, OptionalExtension};

const M: &str = "expenses_categories";

pub fn screen(s: &ExpenseCategoriesSession) -> R<ExpenseCategoriesScreen> {
    lists::need(&s.shop, M)?;
    Ok(ExpenseCategoriesScreen {
        columns: lists::columns(&[
            ("expense_category_id", "common_id", true),
            ("category_name", "expenses_categories_name", true),
            (
                "category_description",
                "expenses_categories_description",
                true,
            ),
        ]),
        page_size: lists::page_size(&s.shop)?,
    })
}

const LIST: Spec = Spec {
    select: "expense_category_id, category_name, category_description",
    from: "FROM expense_categories WHERE deleted = 0",
    search: &["category_name", "category_description"],
    sorts: &[
        ("expense_category_id", "expense_category_id"),
        ("category_name", "category_name COLLATE NOCASE"),
        (
            "category_description",
            "category_description COLLATE NOCASE",
        ),
    ],
    default: "category_name COLLATE NOCASE",
};

pub fn list(
    s: &ExpenseCategoriesSession,
    query: ExpenseCategoriesQuery,
) -> R<ExpenseCategoriesList> {
    lists::need(&s.shop, M)?;
    let size = lists::page_size(&s.shop)?;
    let p = s.shop.db(|c| {
        lists::fetch(c, &LIST, query!(query), size, vec![], |r| {
            Ok(ExpenseCategoryRow {
                expense_category_id: r.get(0)?,
                category_name: r.get(1)?,
                category_description: r.get(2)?,
            })
        })
    })?;
    Ok(paged!(ExpenseCategoriesList, p))
}

fn load(c: &Connection, id: i64) -> R<ExpenseCategoryFields> {
    c.query_row(
        "SELECT category_name, category_description FROM expense_categories
         WHERE expense_category_id = ?1 AND deleted = 0",
        [id],
        |r| {
            Ok(ExpenseCategoryFields {
                category_name: r.get(0)?,
                category_description: r.get(1)?,
            })
        },
    )
    .optional()
    .map_err(err)?
    .ok_or(PosException::Invalid {
        detail: format!("no expense category {id}"),
    })
}

pub fn form(
    s: &ExpenseCategoriesSession,
    expense_category_id: Option<i64>,
) -> R<ExpenseCategoryForm> {
    lists::need(&s.shop, M)?;
    let fields = match expense_category_id {
        Some(id) => s.shop.db(|c| load(c, id))?,
        None => ExpenseCategoryFields {
            category_name: String::new(),
            category_description: String::new(),
        },
    };
    Ok(ExpenseCategoryForm {
        expense_category_id,
        fields,
        errors: vec![],
    })
}

/// The name is required and unique among the shop's categories.
pub fn save(
    s: &ExpenseCategoriesSession,
    expense_category_id: Option<i64>,
    fields: ExpenseCategoryFields,
) -> R<ExpenseCategorySaved> {
    lists::need(&s.shop, M)?;
    let name = fields.category_name.trim().to_string();
    let about = fields.category_description.trim().to_string();
    let id = s.shop.db(|c| {
        if let Some(id) = expense_category_id {
            load(c, id)?;
        }
        let taken = c
            .query_row(
                "SELECT 1 FROM expense_categories WHERE lower(category_name) = lower(?1)
                 AND deleted = 0 AND expense_category_id <> ?2",
                params![name, expense_category_id.unwrap_or(0)],
                |_| Ok(()),
            )
            .optional()
            .map_err(err)?
            .is_some();
        let errors = if name.is_empty() {
            vec![form_error(
                "category_name",
                "common_field_required",
                &["expenses_categories_name"],
            )]
        } else if taken {
            vec![form_error("category_name", "expenses_categories_name_exists", &[])]
        } else {
            vec![]
        };
        if !errors.is_empty() {
            return Ok(Err(errors));
        }
        match expense_category_id {
            Some(id) => c.execute(
                "UPDATE expense_categories SET category_name = ?1, category_description = ?2
                 WHERE expense_category_id = ?3",
                params![name, about, id],
            ),
            None => c.execute(
                "INSERT INTO expense_categories (category_name, category_description) VALUES (?1, ?2)",
                params![name, about],
            ),
        }
        .map_err(err)?;
        Ok(Ok(expense_category_id.unwrap_or_else(|| c.last_insert_rowid())))
    })?;
    match id {
        Ok(id) => Ok(ExpenseCategorySaved::Saved {
            expense_category_id: id,
            toast: lists::toast(
                true,
                if expense_category_id.is_some() {
                    "expenses_categories_successful_updating"
                } else {
                    "expenses_categories_successful_adding"
                },
                &[&name],
            ),
        }),
        Err(errors) => Ok(ExpenseCategorySaved::Refused {
            form: ExpenseCategoryForm {
                expense_category_id,
                fields,
                errors,
            },
            toast: None,
        }),
    }
}

pub fn delete(
    s: &ExpenseCategoriesSession,
    expense_category_ids: Vec<i64>,
) -> R<ExpenseCategoriesDeleted> {
    lists::need(&s.shop, M)?;
    let done = s.shop.db(|c| {
        lists::soft_delete(
            c,
            "expense_categories",
            "expense_category_id",
            &expense_category_ids,
        )
    })?;
    Ok(ExpenseCategoriesDeleted {
        done,
        toast: if done > 0 {
            lists::toast(
                true,
                "expenses_categories_successful_deleted",
                &[&done.to_string()],
            )
        } else {
            lists::toast(false, "expenses_categories_cannot_be_deleted", &[])
        },
    })
}
